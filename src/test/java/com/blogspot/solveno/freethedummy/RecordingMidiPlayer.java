/*
 * Records calls on MidiPlayerInterface. open keeps the file name, play sets playing, and pause and
 * stop clear it. release sets released, volume and looping are ignored, and isLooping always
 * returns true.
 */
package com.blogspot.solveno.freethedummy;

/** A music player that only remembers what it was told. */
class RecordingMidiPlayer implements MidiPlayerInterface {
	String opened;
	boolean playing;
	boolean released;

	public void open(String midiName) { opened = midiName; }
	public void play() { playing = true; }
	public void pause() { playing = false; }
	public void stop() { playing = false; }
	public boolean isPlaying() { return playing; }
	public void setVolume(float volume) { }
	public void setLooping(boolean looping) { }
	public boolean isLooping() { return true; }
	public void release() { released = true; }
}
