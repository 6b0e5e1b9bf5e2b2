/*
 * Shows a read-only panel filled from one LedgerSnapshotPayload that is fixed when the screen is
 * built, so new values need a new screen. method_25426 adds a single button that calls
 * method_25419. method_25420 lays out a titled panel with nine lines of keyed text, each line
 * taking its arguments from snapshot fields.
 */
package com.example.defmod.client.screen;

import com.example.defmod.network.LedgerSnapshotPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class DefenseLedgerScreen extends class_437 {
	/**
	 * Kept for the screen's lifetime, and every text line reads from it again on each method_25420
	 * call.
	 */
	private final LedgerSnapshotPayload snapshot;

	public DefenseLedgerScreen(LedgerSnapshotPayload snapshot) {
		super(class_2561.method_43471("screen.defensivemod.ledger"));
		this.snapshot = snapshot;
	}

	@Override
	protected void method_25426() {
		// The 100-wide button is centred by subtracting half its width from the horizontal
		// midpoint: with field_22789 320 and field_22790 240 it sits at 110,199.
		this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> this.method_25419())
			.method_46434(this.field_22789 / 2 - 50, this.field_22790 / 2 + 79, 100, 20)
			.method_46431());
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		super.method_25420(context, mouseX, mouseY, deltaTicks);
		// The panel origin sits half of the 240 width left of the midpoint and 99 above the
		// middle, so with field_22789 320 and field_22790 240 the panel spans 40..280 across and
		// 21..211 down.
		int x = this.field_22789 / 2 - 120;
		int y = this.field_22790 / 2 - 99;
		context.method_25294(x, y, x + 240, y + 190, 0xE0201812);
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, y + 10, 0xFFF4D58D);
		// Every line shares the left inset x + 14, and rows are 14 apart. The 20-pixel gaps before
		// the rows at 68 and 102 set off the state, combatant and infrastructure groups.
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.state", snapshot.state()), x + 14, y + 34, 0xFFFFFFFF);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.reason", snapshot.reason()), x + 14, y + 48, 0xFFD8D8D8);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.threats", snapshot.aggressors(), snapshot.hostilePlayers()), x + 14, y + 68, 0xFFFFB3A7);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.defenders", snapshot.defenders()), x + 14, y + 82, 0xFFA9D6A3);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.infrastructure", snapshot.guardPosts(), snapshot.shelters(), snapshot.armories()), x + 14, y + 102, 0xFFB8D8FF);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.armory_status", snapshot.armoryStatus()), x + 14, y + 116, 0xFFE8C785);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.golems", snapshot.golems()), x + 14, y + 130, 0xFFD8D8D8);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.repairs", snapshot.pendingRepairs()), x + 14, y + 144, 0xFFFFD59A);
		context.method_27535(this.field_22793, class_2561.method_43469("screen.defensivemod.performance", snapshot.scans(), snapshot.pathRequests()), x + 14, y + 158, 0xFFAAAAAA);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
