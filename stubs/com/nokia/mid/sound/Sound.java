/*
 * Stand-in for the phone maker's Sound, the phone's own tone player, which no registry serves.
 * The host has no tone device, so the tune is kept and playing it makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
  private final byte[] data;
  private final int type;

  public Sound(byte[] data, int type) {
    this.data = data;
    this.type = type;
  }

  public void play(int loop) {
  }

  public void stop() {
  }
}
