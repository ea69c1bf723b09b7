/*
 * Wraps one sequencer and one synthesizer for a single MIDI file at a time. open builds and wires
 * both, the transport methods act on the sequencer and do nothing while it is null, and release
 * closes both. A failed open releases at once, so the player then stays silent.
 */
package com.blogspot.solveno.freethedummy.desktop;

import com.badlogic.gdx.Gdx;
import com.blogspot.solveno.freethedummy.MidiPlayerInterface;

import java.io.BufferedInputStream;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * Plays the background music with the JDK's sequencer and synthesizer.
 */
public class DesktopMidiPlayer implements MidiPlayerInterface {
	private Sequencer sequencer;
	private Synthesizer synthesizer;
	private boolean looping = false;

	@Override
	public void open(String midiName) {
		try {
			// false leaves the sequencer unconnected to a default device, so it is wired to this
			// synthesizer by hand below.
			sequencer = MidiSystem.getSequencer(false);
			synthesizer = MidiSystem.getSynthesizer();
			sequencer.open();
			synthesizer.open();
			sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
			sequencer.setSequence(MidiSystem.getSequence(new BufferedInputStream(Gdx.files.internal(midiName).read())));
		} catch (Exception e) {
			Gdx.app.error("DesktopMidiPlayer", "cannot play " + midiName, e);
			release();
		}
	}

	@Override
	public void play() {
		if (sequencer != null) {
			sequencer.start();
		}
	}

	@Override
	public void pause() {
		if (sequencer != null) {
			sequencer.stop();
		}
	}

	@Override
	public void stop() {
		if (sequencer != null) {
			sequencer.stop();
			// Unlike pause, stop also rewinds to the first tick.
			sequencer.setTickPosition(0);
		}
	}

	@Override
	public boolean isPlaying() {
		return sequencer != null && sequencer.isRunning();
	}

	@Override
	public void setVolume(float volume) {
		if (synthesizer != null) {
			for (MidiChannel channel : synthesizer.getChannels()) {
				if (channel != null) {
					// Controller 7 is channel volume, from 0 to 127: 1.0 gives 127 and 0.5 gives
					// 63.
					channel.controlChange(7, (int) (volume * 127));
				}
			}
		}
	}

	@Override
	public void setLooping(boolean looping) {
		// The flag is kept even without a sequencer, but open does not apply it, so this must be
		// called after open to take effect.
		this.looping = looping;
		if (sequencer != null) {
			sequencer.setLoopCount(looping ? Sequencer.LOOP_CONTINUOUSLY : 0);
		}
	}

	@Override
	public boolean isLooping() {
		return looping;
	}

	@Override
	public void release() {
		if (sequencer != null) {
			sequencer.close();
			sequencer = null;
		}
		if (synthesizer != null) {
			synthesizer.close();
			synthesizer = null;
		}
	}
}
