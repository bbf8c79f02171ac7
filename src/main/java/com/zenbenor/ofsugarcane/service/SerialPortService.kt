/*
 * Talks to the machine over a serial port. Each start command opens the device named in
 * preferences (ttyS2 by default); if the device lacks permissions, it first runs chmod through a
 * root shell. It then runs three cooperating loops. A background thread reads one byte at a time
 * into a MachineStatus and posts each completed status on RxBus. A one-second timer queues a
 * status query and raises a fault event when no read has returned for five ticks. A 600 ms timer
 * writes one queued command per tick. Commands from elsewhere arrive as SerialPortData on RxBus
 * and join the same queue. Every timer and subscription is held in mDisposable, which is cleared
 * on each restart and on destroy.
 */
package com.zenbenor.ofsugarcane.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android_serialport_api.SerialPort
import com.zenbenor.ofsugarcane.data.bean.Event
import com.zenbenor.ofsugarcane.data.bean.MachineStatus
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.listener.RxThreadListener
import com.zenbenor.ofsugarcane.utils.BaseUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil
import com.zenbenor.ofsugarcane.utils.SPUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

/**
 * Serial port communication class,
 * Send cyclically,Receipt of notification
 */
class SerialPortService : Service() {
    private lateinit var mFos: FileOutputStream
    private lateinit var mFis: FileInputStream
    /**
     * Counts one-second ticks since the reader last came back from read. The reader sets it to 0
     * and the status timer raises it.
     */
    private var flagSendNum = 0
    /**
     * Counts consecutive failed writer ticks; any tick that completes without an exception resets
     * it.
     */
    private var writeFailCount = 0
    private var mDisposable = CompositeDisposable()
    private var readThread: Thread? = null
    private var mSerialPort: SerialPort? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        MyLog.e(Constant.TAG, "onCreate SerialPortService")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            onSerialPortSetting()
        } catch (e: Throwable) {
            MyLog.e(Constant.TAG,e.toString())
            stopSelf()
        }
        // Any failure to open the port is logged and stops the service through stopSelf instead of
        // propagating.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun onSerialPortSetting() {
        var devpath=SPUtil.getString("dev_tty_config_key","")
        // A missing or empty key falls back to ttyS2. A stored value of ttyS4 would open
        // /dev/ttyS4.
        if(devpath.isNullOrEmpty()){
            devpath="ttyS2"
        }
        devpath="/dev/$devpath"
        MyLog.e(Constant.TAG, "串口编号：$devpath")

        val device = File(devpath)
        if (!device.canRead() || !device.canWrite() || !device.canExecute()) {
            // When read, write or execute permission is missing, the chmod command is piped into a
            // su shell. waitFor blocks until the shell exits, so the port is opened only after the
            // command has run.
            val process: Process = Runtime.getRuntime().exec("/system/xbin/su")
            val cmd = "chmod 777 $devpath"
            val os: OutputStream = process.outputStream
            val dos = DataOutputStream(os)
            dos.writeBytes(cmd)
            dos.flush()
            dos.close()
            os.close()
            MyLog.e(Constant.TAG, "主 process.waitFor() = " + process.waitFor())
        }
        // Opens the device at 115200 baud with flags 0. The reader and writer loops use the two
        // streams taken from it.
        val port = SerialPort(device, 115200, 0)
        mFos = port.outputStream as FileOutputStream
        mFis = port.inputStream as FileInputStream
        // Clearing first means a repeated start command does not leave the previous timers and
        // RxBus subscriptions running next to the new ones, nor the port it opened.
        mDisposable.clear()
        mSerialPort?.close()
        mSerialPort = port
        readSerialPort()
        sendSerialPort()
        writeSerialPort()
    }

    private fun readSerialPort() {
        readThread?.apply {
            if (isAlive) {
                interrupt() // 给线程设置一个中断标记位，但是并不一定会立即停止
            }
        }
        mDisposable.add(RxUtil.newThread(object : RxThreadListener {
            override fun onNext() {
                var len: Int
                val rcmd = ByteArray(1)
                readThread = Thread.currentThread()
                while (!Thread.currentThread().isInterrupted) {
                    len = mFis.read(rcmd)
                    // The current MachineStatus is dropped once more than 1200 ms have passed
                    // since it was started or last reset. For example, a status started at 0 ms is
                    // replaced before the byte read at 1300 ms is appended.
                    if(System.currentTimeMillis() - beforLastTime > 1200){
                        machineStatus = MachineStatus()
                        beforLastTime =  System.currentTimeMillis()
                    }
                    // Each byte is handed to append. When append returns true, the assembled
                    // status is posted on RxBus, a new one is started and the 1200 ms window
                    // restarts.
                    if (len > 0 && machineStatus.append(rcmd[0])) {
                        MyLog.e(Constant.TAG,"Obtain serial port data：$machineStatus   ")
                        RxBus.post(machineStatus)
                        machineStatus = MachineStatus()
                        beforLastTime =  System.currentTimeMillis()
                    }
                    // Every return from read, even with len 0, clears the counter that the status
                    // timer uses for the fault event.
                    flagSendNum = 0
                }
            }
        })
        )
    }

    /**
     * In this service, machineStatus and beforLastTime are written only by the reader loop. The
     * queue is filled by the RxBus subscription and the status timer and drained by the writer.
     */
    var machineStatus = MachineStatus()
    private var serialPortDataQueue: Queue<SerialPortData> = LinkedList()
    var beforLastTime: Long = 0//每次收到消息的时间
    /**
     * Send instructions
     */
    private fun sendSerialPort() {
        // MACHINE_CLOSE_CREDIT_CARD is queued each time the loops are built, ahead of the periodic
        // status queries.
        serialPortDataQueue.offer(Constant.MACHINE_CLOSE_CREDIT_CARD)
        mDisposable.add(RxBus.register(SerialPortData::class.java) {
            MyLog.e(Constant.TAG, "Received instructions are saved to the collection queue.: $it")
            serialPortDataQueue.offer(it)
        })

        mDisposable.add(
            RxUtil.rxTask(1000, TimeUnit.MILLISECONDS,
                object : RxTaskListener {
                    override fun onNext(period: Long) {
                        flagSendNum++
                        if (flagSendNum >= 5) {
                            if (flagSendNum % 5 == 0) {
                                RxBus.post(Event.MachineFault("Z002"))
                            }
                        }
                        serialPortDataQueue.offer(Constant.CHECK_STATUS_INSTRUCT)
                        MyLog.e(Constant.TAG, "Serial port commands are sent to the queue " + BaseUtils.bytesToHexString(Constant.CHECK_STATUS_INSTRUCT.byteArray).uppercase())
                    }
                }, AndroidSchedulers.mainThread())
        )
    }

    /**
     * send serial port
     */
    private fun writeSerialPort() {
        // Each 600 ms tick sends at most one command while a status query is added every 1000 ms,
        // so the queue normally drains. Commands arriving from RxBus make it grow.
        mDisposable.add(RxUtil.rxTask(600, TimeUnit.MILLISECONDS, object : RxTaskListener {
            override fun onNext(period: Long) {
                try {
                    serialPortDataQueue.poll()?.apply {
                        MyLog.e(Constant.TAG, "serialPortData = $this")
                        mFos.write(this.byteArray)
                        mFos.flush()
                        MyLog.e(Constant.TAG, "Send command： " + BaseUtils.bytesToHexString(this.byteArray).uppercase())
                    }
                    // >5 检查Queue是不是有问题
                    if (serialPortDataQueue.size > 5) {
                        MyLog.e("------", "queue：serialPortDataQueue.size= ${serialPortDataQueue.size}")
                    }
                    // With more than 30 pending entries the whole queue is dropped, including
                    // commands not yet sent.
                    if (serialPortDataQueue.size > 30) {
                        serialPortDataQueue.clear()
                    }
                    writeFailCount = 0
                } catch (e: Exception) {
                    MyLog.e(Constant.TAG,"serialPortDataQueue: "+"$serialPortDataQueue")
                    MyLog.e(Constant.TAG, "Failed to send serial port command e: $e")
                    MyLog.e(Constant.TAG,"flagSendNum : "+"$flagSendNum  num ： $writeFailCount")
                    writeFailCount++
                    if (writeFailCount> 10 ) {
                        if(serialPortDataQueue.size==0){
                            mDisposable.clear()
                            serialPortDataQueue = LinkedList<SerialPortData>()
                            readSerialPort()
                            sendSerialPort()
                            writeSerialPort()
                            writeFailCount = 0
                        }
                    }
                }
            }

        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reader is interrupted and the timers cleared before the port is closed.
        readThread?.apply {
            if (isAlive) {
                interrupt() // 给线程设置一个中断标记位，但是并不一定会立即停止
            }
        }

        MyLog.e(Constant.TAG, "serialPortService onDestroy")
        mDisposable.clear()
        mSerialPort?.close()
    }
}
