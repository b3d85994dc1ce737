package jp.selronia.blemidi.device;

import androidx.annotation.NonNull;

import jp.selronia.blemidi.listener.MidiDataListener;

/**
 * Represent of BLE-MIDI Input Device
 *
 */
public abstract class BleDevice {
  /**
   * @return The address of BLE
   */
  @NonNull public abstract String getDeviceAddress();

  /**
   * @return The device name
   */
  @NonNull public abstract String getDeviceName();

  /**
   * Final, so every subclass shows its device name wherever the object is turned into text.
   */
  @Override
  @NonNull
  public final String toString() {
    return getDeviceName();
  }

  public abstract void setOnMidiDataListener(MidiDataListener listener);
}
