/*
 * Slider whose text shows the label, a colon and field_22753 as a rounded percentage, and which
 * passes field_22753 to onApply from method_25344.
 */
package com.valrotec.client.gui;

import java.util.function.DoubleConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_357;

@Environment(EnvType.CLIENT)
public class ValueSlider extends class_357 {
	private final String label;
	private final DoubleConsumer onApply;

	public ValueSlider(int x, int y, int width, String label, double value, DoubleConsumer onApply) {
		super(x, y, width, 20, class_2561.method_43470(""), value);
		this.label = label;
		this.onApply = onApply;
		// The super constructor gets empty text, so the label is set here; a value of 0.456 with
		// label "Volume" shows as "Volume: 46%".
		this.method_25346();
	}

	@Override
	protected void method_25346() {
		this.method_25355(class_2561.method_43470(label + ": " + Math.round(this.field_22753 * 100.0) + "%"));
	}

	@Override
	protected void method_25344() {
		onApply.accept(this.field_22753);
	}
}
