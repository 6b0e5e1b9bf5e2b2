/*
 * The four values a PendingBlockRepair carries in its status component.
 */
package com.example.defmod.repair;

public enum RepairStatus {
    QUEUED,
    RESOURCES_RESERVED,
    COMPLETED,
    ABORTED
}
