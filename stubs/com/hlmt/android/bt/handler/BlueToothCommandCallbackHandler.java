/* Stand-in for the HLMT Bluetooth meter SDK's callback handler: a main-looper Handler whose subclass gets
   one callback per meter command result or timeout; messages sent to it go to handleOtherMessage. */
package com.hlmt.android.bt.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hlmt.android.DeviceType;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.tools.FirmwareVersion;
import com.hlmt.tools.bg.BGHeader;
import com.hlmt.tools.bg.BGRecord;
import com.hlmt.tools.bg.BGValues;
import com.hlmt.tools.bp.BPHeader;
import com.hlmt.tools.bp.BPRecord;
import com.hlmt.tools.bp.BPValues;
import com.hlmt.tools.bp.ReservationInfo;

/**
 * A Handler bound to the main looper, so it can be built on any thread but runs its messages on
 * the UI thread; handleMessage passes every message to handleOtherMessage and does nothing else,
 * while the abstract Command callbacks leave each meter command's result or timeout for a subclass
 * to implement.
 */
public abstract class BlueToothCommandCallbackHandler extends Handler {
    public BlueToothCommandCallbackHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        handleOtherMessage(msg);
    }

    public abstract void handleOtherMessage(Message msg);

    public abstract void CommandSetDeviceCurrentUser(BTInfo info, int userZone);

    public abstract void CommandSetDeviceCurrentUserTimeout(BTInfo info, int userZone);

    public abstract void CommandGetDeviceAllRecordsTimeout(BTInfo info);

    public abstract void CommandGetDeviceLatestRecord(BTInfo info, BPValues values);

    public abstract void CommandGetDeviceLatestRecord(BTInfo info, BGRecord record);

    public abstract void CommandGetDeviceLatestRecordNoData(BTInfo info);

    public abstract void CommandGetDeviceLatestRecordTimeout(BTInfo info);

    public abstract void CommandGetDeviceRecords(BTInfo info, BPHeader header, BPValues values);

    public abstract void CommandGetDeviceRecords(BTInfo info, BGHeader header, BGValues values);

    public abstract void CommandGetDeviceRecordsTimeout(BTInfo info);

    public abstract void CommandGetDeviceUserLatestRecord(BTInfo info, BPHeader header, BPRecord record);

    public abstract void CommandGetDeviceUserLatestRecord(BTInfo info, BGHeader header, BGRecord record);

    public abstract void CommandRemoteStartingLowBattery(BTInfo info);

    public abstract void CommandRemoteStartingAppStop(BTInfo info);

    public abstract void CommandRemoteStartingFail(BTInfo info, int code);

    public abstract void CommandRemoteStartingFinalData(BTInfo info, BPRecord record);

    public abstract void CommandRemoteStartingPhysicalStop(BTInfo info);

    public abstract void CommandRemoteStartingRealtimeMeasurementData(BTInfo info, int pressure);

    public abstract void CommandRemoteStartingTimeout(BTInfo info);

    public abstract void CommandGetReservationInfo(BTInfo info, ReservationInfo reservation);

    public abstract void CommandGetReservationInfoTimeout(BTInfo info);

    public abstract void CommandTimeReservation(BTInfo info, int slot);

    public abstract void CommandTimeReservationTimeout(BTInfo info, int slot);

    public abstract void CommandDeleteReservation(BTInfo info, int slot);

    public abstract void CommandDeleteReservationTimeout(BTInfo info, int slot);

    public abstract void CommandUpdateDeviceTimestamp(BTInfo info);

    public abstract void CommandUpdateDeviceTimestampTimeout(BTInfo info);

    public abstract void CommandDeleteRecords(BTInfo info, int userZone);

    public abstract void CommandDeleteRecordsTimeout(BTInfo info, int userZone);

    public abstract void CommandDetectDevice(BTInfo info, DeviceType type);

    public abstract void CommandDetectDeviceTimeout(BTInfo info);

    public abstract void CommandGetVersion(FirmwareVersion version);

    public abstract void CommandGetVersionTimeout();

    public abstract void DataFormatException(String message);
}
