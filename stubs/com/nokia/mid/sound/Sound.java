/*
 * Stand-in for the phone maker's Sound, the phone's own tone player, which no registry serves.
 * The host has no tone device: the tune is taken and playing it makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
  public Sound(byte[] data, int type) {
  }

  public void play(int loop) {
  }

  public void stop() {
  }
}
