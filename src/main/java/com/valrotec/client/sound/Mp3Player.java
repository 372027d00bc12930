package com.valrotec.client.sound;

import com.valrotec.ValroTecMod;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Decodes and streams an mp3 file (via JLayer) directly to the audio output line.
 *
 * Plays on a daemon thread; fades in on start and cuts off at an explicit
 * {@link #stop()}. Seeks fade out and back in using the cue fade length
 * ({@link #setCueFadeMs}).
 */
@Environment(EnvType.CLIENT)
public class Mp3Player {
	/**
	 * The player thread and callers share these fields, hence volatile.
	 */
	private volatile Thread thread;
	private volatile SourceDataLine line;
	private volatile boolean stopped;
	private volatile boolean playing;
	private volatile float targetVolume = 1.0F;
	private volatile int fadeInMs;
	/** Fade length used when fading out and back in around a seek. */
	private volatile int cueFadeMs;
	/** Fade-in length for the file currently being played (see {@link #cueFadeMs}). */
	private volatile int currentFadeInMs;
	/** Set by {@link #seekTo(double)} so the seek fades out and back in; consumed once handled. */
	private volatile boolean transitionFade;
	private volatile Path currentFile;

	/** -1 when no seek is pending. Otherwise the target position in seconds. */
	private volatile double seekTarget = -1.0;
	/** True when the pending seek target is ahead of the current position, so the decoder can fast-forward without restarting. */
	private volatile boolean seekForward;
	private volatile double positionSeconds;
	private volatile double totalSamples;
	private volatile int sampleRate;
	private volatile long lastGainMs;

	public void play(Path file) {
		play(file, 0.0D);
	}

	/** @param startOffsetSeconds seconds into the file at which playback should start. */
	public void play(Path file, double startOffsetSeconds) {
		// Only one player thread may write at a time, so any previous one is stopped first.
		stop();
		this.currentFile = file;
		this.stopped = false;
		// The start offset is delivered as a forward seek. run turns it into passStart and drops
		// frames up to it.
		this.seekTarget = Math.max(0.0D, startOffsetSeconds);
		this.seekForward = true;
		this.positionSeconds = 0.0D;
		// Set here as well as in run, so isPlaying stays true from this call on, with no gap after the
		// stop above.
		this.playing = true;
		this.thread = new Thread(this::run, "ValroTec-Mp3-Player");
		this.thread.setDaemon(true);
		this.thread.start();
	}

	public void stop() {
		// stopped is set before the line closes, so the exception from a write on the closed line
		// is not logged.
		stopped = true;
		SourceDataLine l = line;
		line = null;
		if (l != null) {
			try {
				l.flush();
				l.stop();
				l.close();
			} catch (Exception ignored) {}
		}
		final Thread t = thread;
		if (t != null) {
			// The interrupt ends a sleep in fadeOut early.
			t.interrupt();
			thread = null;
			// Waits for the thread to end, so that a following play cannot clear stopped while it
			// still runs.
			try {
				t.join();
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/** The file currently playing or being loaded, or {@code null} if never started. */
	public Path getCurrentFile() {
		return currentFile;
	}

	/** Decoded playback position in seconds. */
	public double getPositionSeconds() {
		return positionSeconds;
	}

	/**
	 * Seeks the current file to {@code seconds}. A forward seek skips samples without
	 * restarting the decoder; a backward seek restarts via the run loop. The seek
	 * fades out and then fades back in.
	 */
	public void seekTo(double seconds) {
		// -1 marks no pending seek, so negative targets are rejected.
		if (!playing || seconds < 0.0D) {
			return;
		}
		// A target equal to the current position counts as forward.
		seekForward = positionSeconds <= seconds;
		seekTarget = seconds;
		transitionFade = true;
	}

	public void setVolume(float volume) {
		targetVolume = Math.max(0.0F, Math.min(1.0F, volume));
	}

	/** Fade in length for the file that the next {@link #play(Path, double)} call loads. */
	public void setFadeInMs(int fadeInMs) {
		this.fadeInMs = Math.max(0, fadeInMs);
	}

	/** Fade length used when fading out and back in around a seek. */
	public void setCueFadeMs(int cueFadeMs) {
		this.cueFadeMs = Math.max(0, cueFadeMs);
	}

	private void run() {
		playing = true;
		while (!stopped) {
			boolean restart = false;
			// Each pass reopens the file from its start. A backward seek is simply a new pass.
			try (FileInputStream fis = new FileInputStream(currentFile.toFile())) {
				final Bitstream bitstream = new Bitstream(new BufferedInputStream(fis));
				final Decoder decoder = new Decoder();
				long fadeStartMs = System.currentTimeMillis();
				int lastRate = 0;
				int lastChannels = 0;
				totalSamples = 0.0D;
				sampleRate = 0;
				lastGainMs = 0L;
				/* A pending seek transition uses the cue fade instead of the normal fade-in. */
				currentFadeInMs = transitionFade ? cueFadeMs : fadeInMs;
				transitionFade = false;

				// Consumes the pending seek. The max turns the -1 marker into 0.
				double passStart = Math.max(0.0D, seekTarget);
				seekTarget = -1.0D;
				seekForward = true;
				boolean skipping = passStart > 0.0D;
				boolean skipTransition = false;

				while (!stopped) {
					final Header header = bitstream.readFrame();
					if (header == null) {
						break;
					}
					final SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
					bitstream.closeFrame();

					final int rate = output.getSampleFrequency();
					// At least 1, so the division below can't be by zero.
					final int channels = Math.max(1, output.getChannelCount());
					// The rate of the first frame of a pass is used for the position even if later
					// frames differ.
					if (sampleRate == 0) {
						sampleRate = rate;
					}

					// The buffer length counts interleaved samples. For example, 2304 stereo
					// shorts are 1152 frames, about 26 ms at 44100 Hz.
					totalSamples += output.getBufferLength() / (double) channels;
					positionSeconds = totalSamples / sampleRate;

					// Read once, because the caller can change seekTarget while this frame is
					// handled.
					final double seek = seekTarget;
					if (seek >= 0.0D) {
						if (!seekForward) {
							/* Backward seeks restart in the run loop (resumes at seekTarget from the top). */
							restart = true;
							break;
						}
						if (positionSeconds < seek) {
							/* Forward seek: fast-forward by discarding samples up to seekTarget.
							 * On the first skip, fade out with the cue fade instead of cutting. */
							if (transitionFade) {
								transitionFade = false;
								skipTransition = true;
								fadeOut(cueFadeMs);
							}
							passStart = seek;
							skipping = true;
						} else {
							seekTarget = -1.0D;
						}
					}

					if (skipping) {
						if (positionSeconds < passStart) {
							/* Skipping: drop samples without touching the audio line. */
							continue;
						}
						skipping = false;
						/* Resume from silence: cue fade after a seek transition, normal fade-in otherwise. */
						currentFadeInMs = skipTransition ? cueFadeMs : fadeInMs;
						// The fade restarts at the point where audio resumes, not at the start of
						// the pass.
						fadeStartMs = System.currentTimeMillis();
						lastGainMs = 0L;
					}

					if (line == null || rate != lastRate || channels != lastChannels) {
						/* Reopen the line whenever the sample rate or channel count changes. */
						reopenLine(rate, channels);
						lastRate = rate;
						lastChannels = channels;
					}
					// If the line failed to open, decoding continues silently and the position
					// keeps advancing.
					if (line != null) {
						updateVolume(fadeStartMs);
						final byte[] data = toBytes(output.getBuffer(), output.getBufferLength());
						line.write(data, 0, data.length);
					}
				}
			} catch (Exception exception) {
				if (!stopped) {
					ValroTecMod.LOGGER.warn("Failed to play mp3 file '{}'", currentFile, exception);
				}
				// Any exception ends playback, with no restart.
				break;
			}

			if (restart) {
				/* Fade out before restarting from the top for a backward seek. */
				if (transitionFade) {
					fadeOut(cueFadeMs);
				}
				// A restart flushes queued audio so the old position is not heard. A normal end
				// drains the line so the tail plays out.
				final SourceDataLine l = line;
				line = null;
				if (l != null) {
					try {
						l.flush();
						l.close();
					} catch (Exception ignored) {}
				}
			} else {
				closeLine();
			}
			if (!restart) {
				break;
			}
		}
		// Reached on every exit path, including errors.
		playing = false;
		thread = null;
	}

	/**
	 * Ramps volume from the current level to silence over {@code durationMs},
	 * used before skipping or restarting for a seek.
	 */
	private void fadeOut(int durationMs) {
		final SourceDataLine l = line;
		if (l == null || durationMs <= 0) {
			return;
		}
		final long start = System.currentTimeMillis();
		while (!stopped && System.currentTimeMillis() - start < durationMs) {
			final float t = 1.0F - Math.min(1.0F, (float) (System.currentTimeMillis() - start) / durationMs);
			// A quadratic curve from targetVolume down to 0.001. Halfway through, at target 1, the
			// volume is about 0.25.
			final float value = 0.001F + (targetVolume - 0.001F) * t * t;
			try {
				applyVolume(l, value);
			} catch (Exception ignored) {}
			try {
				Thread.sleep(20L);
			} catch (InterruptedException ignored) {
				break;
			}
		}
		try {
			applyVolume(l, 0.001F);
		} catch (Exception ignored) {}
	}

	private void updateVolume(long fadeStartMs) {
		final SourceDataLine l = line;
		if (l == null) {
			return;
		}

		final long now = System.currentTimeMillis();
		final float target = targetVolume;
		final float current;
		final boolean apply;

		if (currentFadeInMs > 0) {
			// A linear ramp. With a 500 ms fade at target 1, the volume is about 0.5 after 250 ms.
			final float t = Math.min(1.0F, (float) (now - fadeStartMs) / currentFadeInMs);
			current = 0.001F + (target - 0.001F) * t;
			/* Apply every ~100ms (and at full volume), not every buffer. */
			apply = now - lastGainMs >= 100L || t >= 1.0F;
		} else {
			current = target;
			// Without a fade, volume changes take effect within about 100 ms.
			apply = now - lastGainMs >= 100L;
		}

		if (apply) {
			lastGainMs = now;
			try {
				applyVolume(l, current);
			} catch (Exception ignored) {}
		}
	}

	/* Closes the old line before opening the new one. */
	private void reopenLine(int rate, int channels) {
		SourceDataLine l = line;
		line = null;
		if (l != null) {
			try {
				l.flush();
				l.close();
			} catch (Exception ignored) {}
		}

		try {
			line = openLine(rate, channels);
		} catch (LineUnavailableException exception) {
			ValroTecMod.LOGGER.warn("Failed to open audio line {} Hz/{}ch", rate, channels, exception);
		}
	}

	private void closeLine() {
		SourceDataLine l = line;
		line = null;
		if (l != null) {
			try {
				l.drain();
				l.close();
			} catch (Exception ignored) {}
		}
	}

	private static SourceDataLine openLine(int sampleRate, int channels) throws LineUnavailableException {
		/* 16-bit signed little-endian PCM with the stream's channel count. */
		final AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
		final DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
		final SourceDataLine result = (SourceDataLine) AudioSystem.getLine(info);
		/* About 100ms of audio, at least 8192 bytes. */
		final int bufferSize = Math.max(8192, sampleRate * 2 * channels / 10);
		result.open(format, bufferSize);
		result.start();
		// The line starts near silence so the first fade-in ramps up from quiet.
		applyVolume(result, 0.001F);
		return result;
	}

	private static void applyVolume(SourceDataLine line, float volume) {
		// Without MASTER_GAIN, volume and fades have no effect.
		if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			final FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
			/* Convert linear 0..1 volume to dB, clamped to the control's range. */
			float db = (float) (20.0D * Math.log10(Math.max(0.0001D, volume)));
			db = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db));
			gain.setValue(db);
		}
	}

	private static byte[] toBytes(short[] samples, int length) {
		final byte[] bytes = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			final int sample = samples[i];
			// Low byte first, matching the little-endian format given in openLine.
			bytes[i * 2] = (byte) (sample & 0xFF);
			bytes[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
		}
		return bytes;
	}
}
