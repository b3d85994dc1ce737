package jp.selronia.blemidi.device;

import androidx.annotation.NonNull;

import jp.selronia.blemidi.listener.WriteErrorListener;

/**
 * Base class of a BLE-MIDI device that data can be sent to.
 * Write errors are forwarded to the registered listener.
 */
public abstract class BleDeviceBase implements WriteErrorListener {

  private WriteErrorListener writeErrorListener;

  /**
   * @return The address of BLE
   */
  @NonNull public abstract String getDeviceAddress();

  /**
   * @return The device name
   */
  @NonNull public abstract String getDeviceName();

  /**
   * Final, so every subclass shows its device name when turned into text.
   */
  @Override
  @NonNull
  public final String toString() {
    return getDeviceName();
  }

  /**
   * To send data to device
   * @param data data to be sent
   */
  public abstract void transferData(@NonNull byte[] data);

  public final void setOnBleWriteErrorListener(WriteErrorListener listener) {
    writeErrorListener = listener;
  }

  @Override
  public void onWriteError() {
    // The field is read once into a local, so a concurrent setter call cannot change it between
    // the null check and the call.
    WriteErrorListener listener = writeErrorListener;
    // With no listener registered, the error is dropped silently.
    if(listener != null) listener.onWriteError();
  }
}
