/*
 * Contract for a platform MIDI player: open a named file, control playback, volume and looping,
 * then release it.
 */
package com.blogspot.solveno.freethedummy;

public interface MidiPlayerInterface {
    public void open(String midiName);
    public void play();
    public void pause();
    public void stop();
    public boolean isPlaying();
    public void setVolume(float volume);
    public void setLooping(boolean looping);
    public boolean isLooping();
    public void release();
}
