/*
 * Lets the user pick, create and delete presets through ValroTecPresets and ValroTecConfig, and
 * open the preset folder. method_25426 rereads the preset list and the active preset, clamps page,
 * then lays out a paged left column of preset entries and a right column of actions. Each action
 * changes presets, calls refreshPlayback where playback may change, then calls method_41843.
 */
package com.valrotec.client.gui;

import com.valrotec.ValroTecConfig;
import com.valrotec.ValroTecMod;
import com.valrotec.ValroTecPresets;
import com.valrotec.client.ValroTecClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PresetScreen extends class_437 {
	/** Number of preset entry buttons shown per page. */
	private static final int PRESETS_PER_PAGE = 8;
	private static final int PRESET_ROW = 22;

	private List<String> presets;
	/**
	 * Snapshot of the configured active preset taken in method_25426; null or an empty string
	 * means no preset, shown as "(default folders)".
	 */
	private String activePreset;
	private class_342 nameBox;
	/**
	 * Zero-based page index that is kept across method_25426 runs and clamped there, since the
	 * arrow callbacks change it without bounds checks.
	 */
	private int page;

	public PresetScreen() {
		super(class_2561.method_43470("Presets"));
	}

	@Override
	protected void method_25426() {
		presets = ValroTecPresets.listPresets();
		activePreset = ValroTecConfig.getActivePreset();

		// Pages round up and never drop below one. For example, 17 presets give ceil(17 / 8.0) = 3
		// pages, and an empty list gives 1 page with no entries.
		int pageCount = Math.max(1, (int) Math.ceil(presets.size() / (double) PRESETS_PER_PAGE));
		if (page < 0) {
			page = 0;
		}
		// Catches a page left past the end, for example after a deletion shrinks the list or after
		// ">" is pressed on the last page.
		if (page >= pageCount) {
			page = pageCount - 1;
		}

		int leftX = this.field_22789 / 2 - 160;
		int rightX = this.field_22789 / 2 + 10;
		int y0 = 35;

		// Preset list with pagination (left column)
		int start = page * PRESETS_PER_PAGE;
		int end = Math.min(start + PRESETS_PER_PAGE, presets.size());
		for (int i = start; i < end; i++) {
			final String name = presets.get(i);
			final boolean isActive = name.equals(activePreset);
			// Rows restart at y0 on each page, so entry 10 on page 1 sits at 35 + 2 * 22 = 79.
			int y = y0 + (i - start) * PRESET_ROW;
			this.method_37063(new ValroTecButton(leftX, y, 150, 20,
					class_2561.method_43470((isActive ? "» " : "") + name),
					() -> setActive(name)));
		}

		if (pageCount > 1) {
			// The arrows sit below a full page of rows, at 35 + 8 * 22 = 211, even when the
			// current page is shorter.
			int y = y0 + PRESETS_PER_PAGE * PRESET_ROW;
			this.method_37063(new ValroTecButton(leftX, y, 70, 20, class_2561.method_43470("<"),
					() -> {
						page--;
						this.method_41843();
					}));
			this.method_37063(new ValroTecButton(leftX + 80, y, 70, 20, class_2561.method_43470(">"),
					() -> {
						page++;
						this.method_41843();
					}));
		}

		// Create-preset box (right column)
		this.nameBox = new class_342(this.field_22793, rightX, y0, 150, 20, class_2561.method_43470("Preset name"));
		this.nameBox.method_1880(32);
		this.nameBox.method_1852("");
		this.method_37063(this.nameBox);
		this.method_37063(new ValroTecButton(rightX, y0 + 30, 150, 20,
				class_2561.method_43470("Create preset"), this::create));

		this.method_37063(new ValroTecButton(rightX, y0 + 56, 150, 20,
				class_2561.method_43470("Delete selected preset"), this::deleteSelected));
		this.method_37063(new ValroTecButton(rightX, y0 + 82, 150, 20,
				class_2561.method_43470("Open preset folder"), this::openFolder));
	}

	private void setActive(String name) {
		ValroTecPresets.setActive(name);
		ValroTecClient.getInstance().refreshPlayback();
		this.method_41843();
	}

	private void create() {
		// Uses the sanitized text as the preset name; if nothing survives sanitizing, no preset is
		// created.
		String name = ValroTecPresets.sanitize(this.nameBox.method_1882());
		if (name.isEmpty()) {
			return;
		}
		ValroTecPresets.createPreset(name);
		ValroTecPresets.setActive(name);
		ValroTecClient.getInstance().refreshPlayback();
		this.method_41843();
	}

	private void deleteSelected() {
		// Deletes the active preset, not a chosen list entry; with no active preset the call does
		// nothing.
		if (activePreset == null || activePreset.isEmpty()) {
			return;
		}
		ValroTecPresets.deletePreset(activePreset);
		// The config is checked again because the field is a snapshot, and it is cleared only if
		// it still names the deleted preset.
		if (activePreset.equals(ValroTecConfig.getActivePreset())) {
			ValroTecConfig.setActivePreset("");
		}
		ValroTecClient.getInstance().refreshPlayback();
		this.method_41843();
	}

	private void openFolder() {
		try {
			Path dir = ValroTecMod.getActivePresetDir();
			// With no active preset directory, the base preset directory is opened instead, and it
			// is created first so that the opener has a path.
			if (dir == null) {
				dir = ValroTecMod.getPresetDir();
				Files.createDirectories(dir);
			}
			String os = System.getProperty("os.name", "").toLowerCase();
			// Picks the opener from a lowercase substring of os.name, and any other system falls
			// back to xdg-open; an IOException from creation or launch is only logged.
			if (os.contains("win")) {
				new ProcessBuilder("explorer.exe", dir.toString()).start();
			} else if (os.contains("mac")) {
				new ProcessBuilder("open", dir.toString()).start();
			} else {
				new ProcessBuilder("xdg-open", dir.toString()).start();
			}
		} catch (IOException exception) {
			ValroTecMod.LOGGER.warn("Failed to open preset folder", exception);
		}
	}

	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Background is drawn in method_25394() below.
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		ValroTecUi.drawBackground(graphics, this.field_22789, this.field_22790);
		ValroTecUi.drawPanel(graphics, this.field_22789 / 2 - 180, 38, 360, this.field_22790 - 130);

		super.method_25394(graphics, mouseX, mouseY, delta);

		ValroTecUi.drawTitle(graphics, this.field_22793, "Presets", this.field_22789);
		ValroTecUi.drawHeader(graphics, this.field_22793, "PRESETS", this.field_22789 / 2 - 180 + 8, 44);
		ValroTecUi.drawHeader(graphics, this.field_22793, "MANAGE", this.field_22789 / 2 + 18, 44);

		String active = "Active preset: " + (activePreset == null || activePreset.isEmpty() ? "(default folders)" : activePreset);
		graphics.method_25300(this.field_22793, active, this.field_22789 / 2, this.field_22790 - 20, ValroTecUi.TEXT_DIM);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
