/*
 * Counts four kinds of defence equipment as plain integers. Callers add stock with the add methods
 * and take one unit at a time with the reserve methods, which return false instead of going below
 * zero.
 */
package com.example.defmod.equipment;

/** Mutable accounting model kept separate from block entities and item stacks. */
public final class EquipmentAvailability {
	private int meleeWeapons;
	private int rangedWeapons;
	private int rangedAmmunition;
	private int supportSupplies;

	/**
	 * Negative counts throw rather than subtract, so counts only fall through the reserve methods.
	 */
	public void addMeleeWeapons(int count) { meleeWeapons += nonNegative(count); }
	public void addRangedWeapons(int count) { rangedWeapons += nonNegative(count); }
	public void addRangedAmmunition(int count) { rangedAmmunition += nonNegative(count); }
	public void addSupportSupplies(int count) { supportSupplies += nonNegative(count); }

	public boolean reserveMeleeWeapon() {
		if (meleeWeapons <= 0) return false;
		meleeWeapons--;
		return true;
	}

	/** Reserves only a complete weapon/ammunition pair that is currently available. */
	public boolean reserveRangedKit(boolean needsWeapon, boolean needsAmmunition) {
		// Checks both needs before decrementing either, so a missing arrow leaves the weapon count
		// untouched; asking for neither returns true without changes.
		if ((needsWeapon && rangedWeapons <= 0) || (needsAmmunition && rangedAmmunition <= 0)) return false;
		if (needsWeapon) rangedWeapons--;
		if (needsAmmunition) rangedAmmunition--;
		return true;
	}

	public boolean reserveSupportSupply() {
		if (supportSupplies <= 0) return false;
		supportSupplies--;
		return true;
	}

	private static int nonNegative(int count) {
		if (count < 0) throw new IllegalArgumentException("equipment count cannot be negative");
		return count;
	}
}
