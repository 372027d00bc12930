/*
 * Menu screen for ambient (idle) music. The left column lists idle-folder tracks eight per page;
 * the right column toggles idle playback, sets its volume and order, plays or stops, and opens the
 * folder. Settings are written straight to ValroTecConfig, and playback goes through the
 * ValroTecClient instance. Buttons that change state call method_41843 so the widgets rebuild with
 * current labels. The track list is read once at construction.
 */
package com.valrotec.client.gui;

import com.valrotec.ValroTecConfig;
import com.valrotec.ValroTecMod;
import com.valrotec.client.ValroTecClient;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class AmbientScreen extends class_437 {
	private static final int TRACKS_PER_PAGE = 8;
	private static final int TRACK_ROW = 22;

	private final List<Path> tracks;
	private final Random random = new Random();
	private int page;

	public AmbientScreen() {
		super(class_2561.method_43470("Ambient Music"));
		this.tracks = ValroTecMod.findIdleMp3Tracks();
	}

	@Override
	protected void method_25426() {
		// With 17 tracks, pageCount is ceil(17/8) = 3. An empty list still gives 1 page, and the
		// clamp keeps page valid because the arrow buttons do not check bounds.
		int pageCount = Math.max(1, (int) Math.ceil(tracks.size() / (double) TRACKS_PER_PAGE));
		if (page < 0) page = 0;
		if (page >= pageCount) page = pageCount - 1;

		int leftX = this.field_22789 / 2 - 160;
		int rightX = this.field_22789 / 2 + 10;
		int y0 = 35;

		String selected = ValroTecConfig.getIdleSelectedTrack();
		int start = page * TRACKS_PER_PAGE;
		// On the last of 3 pages for 17 tracks, start is 16 and end 17, so one button is shown.
		int end = Math.min(start + TRACKS_PER_PAGE, tracks.size());

		for (int i = start; i < end; i++) {
			Path track = tracks.get(i);
			String name = track.getFileName().toString();
			boolean isSelected = name.equals(selected);
			// Rows are 22 px apart for 20 px buttons, leaving a 2 px gap.
			int y = y0 + (i - start) * TRACK_ROW;
			this.method_37063(new ValroTecButton(leftX, y, 150, 20,
				class_2561.method_43470((isSelected ? "\u00bb " : "") + name),
				() -> chooseTrack(track)));
		}

		if (pageCount > 1) {
			// The arrows sit below a full page's height, so they stay put on a partly filled page.
			int y = y0 + TRACKS_PER_PAGE * TRACK_ROW;
			this.method_37063(new ValroTecButton(leftX, y, 70, 20, class_2561.method_43470("<"), () -> {
				page--; this.method_41843();
			}));
			this.method_37063(new ValroTecButton(leftX + 80, y, 70, 20, class_2561.method_43470(">"), () -> {
				page++; this.method_41843();
			}));
		}

		// ---- Right panel: settings ----
		this.method_37063(new ValroTecButton(rightX, y0, 150, 20,
			class_2561.method_43470("Enabled: " + (ValroTecConfig.isIdleEnabled() ? "ON" : "OFF")),
			() -> {
				// Disabling stops the shared player at once, whatever it is playing, instead of
				// waiting for the next tick.
				ValroTecConfig.setIdleEnabled(!ValroTecConfig.isIdleEnabled());
				if (!ValroTecConfig.isIdleEnabled()) {
					ValroTecClient.getInstance().stopTrack();
				}
				this.method_41843();
			}));

		this.method_37063(new ValueSlider(rightX, y0 + 26, 150, "Volume",
			ValroTecConfig.getIdleVolume(),
			v -> ValroTecConfig.setIdleVolume((float) v)));

		this.method_37063(new ValroTecButton(rightX, y0 + 52, 150, 20,
			class_2561.method_43470("Mode: " + orderLabel()), () -> {
				cycleOrder();
				this.method_41843();
			}));

		this.method_37063(new ValroTecButton(rightX, y0 + 78, 70, 20, class_2561.method_43470("Play"), this::playSelected));

		this.method_37063(new ValroTecButton(rightX + 80, y0 + 78, 70, 20, class_2561.method_43470("Stop"), () -> {
			ValroTecClient.getInstance().stopTrack();
		}));

		this.method_37063(new ValroTecButton(rightX, y0 + 104, 150, 20, class_2561.method_43470("Open ambient folder"), this::openFolder));
	}

	/**
	 * Setting the order to "selected" makes tickIdle keep replaying this track after it ends; it
	 * starts immediately at idle volume.
	 */
	private void chooseTrack(Path track) {
		ValroTecConfig.setIdleSelectedTrack(track.getFileName().toString());
		ValroTecConfig.setIdleTrackOrder("selected");
		ValroTecClient.getInstance().playIdleTrack(track);
		this.method_41843();
	}

	/**
	 * If the saved name matches no listed file, a random track is chosen; an empty list does
	 * nothing.
	 */
	private void playSelected() {
		String selected = ValroTecConfig.getIdleSelectedTrack();
		for (Path track : tracks) {
			if (track.getFileName().toString().equals(selected)) {
				chooseTrack(track);
				return;
			}
		}
		if (!tracks.isEmpty()) chooseTrack(tracks.get(random.nextInt(tracks.size())));
	}

	private String orderLabel() {
		return switch (ValroTecConfig.getIdleTrackOrder()) {
			case "selected" -> "Selected";
			case "cycle" -> "Cycle";
			default -> "Random";
		};
	}

	/**
	 * Steps through selected, then cycle, then random. Any unrecognised value moves to "selected",
	 * matching orderLabel showing it as Random.
	 */
	private void cycleOrder() {
		String next = switch (ValroTecConfig.getIdleTrackOrder()) {
			case "selected" -> "cycle";
			case "cycle" -> "random";
			default -> "selected";
		};
		ValroTecConfig.setIdleTrackOrder(next);
	}

	/**
	 * The launch command is picked by a substring of os.name; a failure to start it is only
	 * logged.
	 */
	private void openFolder() {
		try {
			Path dir = ValroTecMod.getIdleDir();
			String os = System.getProperty("os.name", "").toLowerCase();
			if (os.contains("win")) {
				new ProcessBuilder("explorer.exe", dir.toString()).start();
			} else if (os.contains("mac")) {
				new ProcessBuilder("open", dir.toString()).start();
			} else {
				new ProcessBuilder("xdg-open", dir.toString()).start();
			}
		} catch (IOException e) {
			ValroTecMod.LOGGER.warn("Failed to open ambient folder", e);
		}
	}

	/**
	 * Left empty because method_25394 draws the background itself through ValroTecUi.
	 */
	@Override
	public void method_25420(class_332 ctx, int mouseX, int mouseY, float partialTick) {}

	@Override
	public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
		ValroTecUi.drawBackground(ctx, this.field_22789, this.field_22790);
		ValroTecUi.drawPanel(ctx, this.field_22789 / 2 - 180, 38, 360, this.field_22790 - 130);
		super.method_25394(ctx, mouseX, mouseY, delta);

		ValroTecUi.drawTitle(ctx, this.field_22793, "Ambient Music", this.field_22789);
		ValroTecUi.drawHeader(ctx, this.field_22793, "TRACKS", this.field_22789 / 2 - 180 + 8, 44);
		ValroTecUi.drawHeader(ctx, this.field_22793, "SETTINGS", this.field_22789 / 2 + 18, 44);

		// Reads the shared player, so a battle track also shows here.
		String now = "Now playing: -";
		if (ValroTecClient.getInstance().isPlayingTrack()) {
			now = "Now playing: " + ValroTecClient.getInstance().getCurrentTrackName();
		}
		ctx.method_25300(this.field_22793, now, this.field_22789 / 2, this.field_22790 - 20, ValroTecUi.TEXT_DIM);
	}

	@Override
	public boolean method_25421() { return false; }
}
