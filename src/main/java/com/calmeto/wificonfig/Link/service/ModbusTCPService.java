package com.calmeto.wificonfig.Link.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.calmeto.smartclient.utils.DB.DBUtils;
import com.calmeto.smartclient.utils.L;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks Modbus TCP to the collector (unit 1, holding registers) at the "host:port" of the setting
 * {@link #SETTING}, or at the collector's own access point when it is unset. Each start sends one
 * Wi-Fi network (extras {@link #EXTRA_SSID}, {@link #EXTRA_PWD}): it reads the protocol name and
 * version the collector reports, records them with DBUtils, writes the network name and password,
 * and answers on the main thread through the {@link #EXTRA_RESULT} ResultReceiver (RESULT_OK with the name and version,
 * else RESULT_CANCELED). The connection stays open until the service stops.
 * Register map: 0-7 protocol name, 8-11 version, 16-31 network name, 32-63 password; text is
 * UTF-8, two bytes a register, high byte first, padded with zeros.
 */
public class ModbusTCPService extends Service {
    public static final String SETTING = "collectorAddress";
    public static final String EXTRA_SSID = "ssid", EXTRA_PWD = "pwd", EXTRA_RESULT = "result";
    public static final String NAME = "name", VERSION = "version";
    public static final int SSID_BYTES = 32, PWD_BYTES = 64;
    private static final String COLLECTOR_AP = "10.10.100.254:502";
    private static final int UNIT = 1, NAME_REGS = 8, VERSION_REGS = 4, REG_SSID = 16;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ModbusTCPMaster master;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) worker.execute(() -> send(intent));
        return START_NOT_STICKY;
    }

    private void send(Intent intent) {
        Bundle out = new Bundle();
        int code = Activity.RESULT_CANCELED;
        try {
            if (master == null || !master.isConnected()) connect();
            Register[] info = master.readMultipleRegisters(UNIT, 0, NAME_REGS + VERSION_REGS);
            String name = text(info, 0, NAME_REGS), version = text(info, NAME_REGS, VERSION_REGS);
            if (!version.equals(DBUtils.queryPro(this, name))) DBUtils.insertPro(this, name, version);
            Register[] wifi = new Register[(SSID_BYTES + PWD_BYTES) / 2];
            put(wifi, 0, SSID_BYTES, intent.getStringExtra(EXTRA_SSID));
            put(wifi, SSID_BYTES / 2, PWD_BYTES, intent.getStringExtra(EXTRA_PWD));
            master.writeMultipleRegisters(UNIT, REG_SSID, wifi);
            out.putString(NAME, name);
            out.putString(VERSION, version);
            code = Activity.RESULT_OK;
        } catch (Exception e) {
            L.e("ModbusTCPService", "collector: " + e);
            disconnect();
        }
        ResultReceiver result = intent.getParcelableExtra(EXTRA_RESULT);
        int answer = code;
        if (result != null) main.post(() -> result.send(answer, out));
    }

    private void connect() throws Exception {
        String address = SharedPreferencesUtils.get(this, SETTING);
        if (TextUtils.isEmpty(address)) address = COLLECTOR_AP;
        int colon = address.lastIndexOf(':');
        master = new ModbusTCPMaster(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), 3000, false);
        master.connect();
    }

    private void disconnect() {
        if (master != null) master.disconnect();
        master = null;
    }

    private static String text(Register[] regs, int from, int count) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int k = from; k < from + count; k++) bytes.write(regs[k].toBytes(), 0, 2);
        String s = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }

    private static void put(Register[] regs, int from, int size, String value) {
        byte[] b = new byte[size];
        byte[] v = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, 0, Math.min(v.length, size));
        for (int k = 0; k < size / 2; k++) regs[from + k] = new SimpleRegister(b[2 * k], b[2 * k + 1]);
    }

    @Override
    public void onDestroy() {
        worker.execute(this::disconnect);
        worker.shutdown();
        super.onDestroy();
    }
}
