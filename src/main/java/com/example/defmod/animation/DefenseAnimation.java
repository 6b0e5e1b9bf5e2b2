/*
 * Lists the defensive villager animations with the number of ticks one play lasts.
 * DefenseAnimationPayload sends a constant by its ordinal, so client and server must share this
 * exact order, and reordering or inserting constants changes what each number means.
 */
package com.example.defmod.animation;

/** Defensive villager animations; the duration is the length of one play in ticks. */
public enum DefenseAnimation {
    /**
     * IDLE lasts zero ticks. ServerAnimationCoordinator treats a villager it has not seen as IDLE,
     * and the client store drops any entity set to it.
     */
    IDLE(0),
    ALERT(20),
    LOCAL_ALARM(20),
    RALLY(20),
    ALL_CLEAR(20),
    GUARD_IDLE(40),
    EQUIP(10),
    ARMORY_INTERACTION(20),
    RETURN_EQUIPMENT(20),
    WEAPON_DRAW(8),
    LOWER_WEAPON(8),
    MELEE_READY(10),
    MELEE_ATTACK(10),
    HEAVY_ATTACK(14),
    SHIELD_READY(8),
    PROTECTIVE_STANCE(10),
    SHIELD_BLOCK(8),
    BLOCK_RECOIL(10),
    SHIELDED_RETREAT(20),
    BOW_AIM(20),
    BOW_RELEASE(6),
    CROSSBOW_AIM(10),
    CROSSBOW_FIRE(6),
    CROSSBOW_RELOAD(25),
    RANGED_REPOSITION(20),
    RANGED_RETREAT(20),
    SUPPORT_ACTION(16),
    DISENGAGE(15),
    WITHDRAW(20),
    GOLEM_REGROUP(20),
    LOW_HEALTH_MOVE(20),
    CHILD_DANGER(20),
    GUARDIAN_SEARCH(30),
    GUIDING_GESTURE(15),
    REUNION(20),
    REASSURANCE(30),
    SHELTER_ENTRY(15),
    SHELTER_WAIT(40),
    INSPECT_DAMAGE(30),
    REPAIR(20);

    private final int durationTicks;

    DefenseAnimation(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public int durationTicks() {
        return durationTicks;
    }
}
