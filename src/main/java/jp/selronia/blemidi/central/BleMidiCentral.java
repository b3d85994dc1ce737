package jp.selronia.blemidi.central;

import androidx.annotation.NonNull;

import jp.selronia.blemidi.listener.BleMidiEventListener;
import jp.selronia.blemidi.listener.DeviceAttachedListener;
import jp.selronia.blemidi.listener.DeviceDetachedListener;
import jp.selronia.blemidi.listener.MidiDataListener;
import jp.selronia.blemidi.listener.WriteErrorListener;
import jp.selronia.blemidi.device.BleDevice;
import jp.selronia.blemidi.device.BleDeviceBase;

/**
 * Common process of Central Devices.
 */
public abstract class BleMidiCentral {
  /**
   * Each listener stays null until its setter is called, and each setter replaces any earlier
   * listener, so only one listener of each kind is held at a time.
   */
  protected DeviceAttachedListener attachedListener;
  protected DeviceDetachedListener detachedListener;
  protected BleMidiEventListener eventListener;
  protected MidiDataListener dataListener;
  protected WriteErrorListener writeErrorListener;

  /**
   * Set listener for MIDI device attached
   *
   * @param listener the listener
   */
  public void setOnMidiDeviceAttachedListener(DeviceAttachedListener listener) {
    attachedListener = listener;
  }

  /**
   * Set listener for MIDI device detached
   *
   * @param listener the listener
   */
  public void setOnMidiDeviceDetachedListener(DeviceDetachedListener listener) {
    detachedListener = listener;
  }

  /**
   * Set listener for BLE-MIDI device events
   *
   * @param listener the listener
   */
  public void setOnBleMidiDeviceEventListener(BleMidiEventListener listener) {
    eventListener = listener;
  }

  /**
   * Set listener for BLE-MIDI data
   *
   * @param listener the listener
   */
  public void setOnBleMidiDataListener(MidiDataListener listener) {
    dataListener = listener;
  }

  /**
   * Set listener for write error
   */
  public void setOnBleWriteErrorListener(WriteErrorListener listener) {
    writeErrorListener = listener;
  }

  /**
   * Start scan BLE devices
   *
   * @param timeout scan timeout
   */
  public abstract void startScanDevice(int timeout);

  /**
   * Stop scanning BLE devices
   */
  public abstract void stopScanDevice();

  /**
   * Connect to specified Peripheral device
   *
   * @param address address of the Peripheral device which is needed to connect to.
   * @return True if start connection success
   */
  public abstract boolean connect(@NonNull String address);

  /**
   * Disconnect the specified device
   */
  public abstract void disconnect(@NonNull BleDevice device, @NonNull BleDeviceBase base, boolean autoConnect);

  /**
   * Terminate the central.
   */
  public abstract void terminate();
}
