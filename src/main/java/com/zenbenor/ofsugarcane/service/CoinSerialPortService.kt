/*
 * Runs a background link to a serial device that is read and written at the same time. A reader
 * thread takes bytes one at a time and builds MachineStatus frames, posting each completed one on
 * RxBus. A bus subscriber queues outgoing SerialPortData addressed 204/102, and a one-second timer
 * writes at most one queued command per tick. The queue, the port streams and the
 * CompositeDisposable are shared between these three parts. onCreate must create the queue before
 * onStartCommand opens the port, and onDestroy interrupts the reader, stops the Rx work and closes
 * the port.
 */
package com.zenbenor.ofsugarcane.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import android_serialport_api.SerialPort

import com.zenbenor.ofsugarcane.data.bean.MachineStatus
import com.zenbenor.ofsugarcane.data.bean.SerialPortData
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.listener.RxThreadListener
import com.zenbenor.ofsugarcane.utils.BaseUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

/**
 * 后台服务：一直监听串口数据
 */

@Deprecated("这个版本不使用")
class CoinSerialPortService : Service() {

    private lateinit var mFis: FileInputStream
    private lateinit var mFos: FileOutputStream

    private var readThread: Thread? = null
    private var serialPort: SerialPort? = null

    private var mDisposable = CompositeDisposable()

    private var intercept = true   //拦截Order标志值

    private var flagSendNum = 0   //连续发送次数

    /**
     * It is created in onCreate, which the Service lifecycle runs before any onStartCommand that
     * fills or drains it.
     */
    private lateinit var serialPortDataQueue : Queue<SerialPortData>  //待发送数据集合

    /**
     * Holds the frame being assembled. It is replaced after a completed frame or after a gap of
     * more than 1200 ms.
     */
    var machineStatus = MachineStatus() //串口实体对象
    /**
     * The value is in milliseconds and starts at 0. The first byte read therefore always finds
     * more than 1200 ms elapsed and begins a fresh frame.
     */
    var beforLastTime: Long = 0  //上一次指令时间

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        serialPortDataQueue = LinkedList<SerialPortData>()
        MyLog.e(Constant.TAG, "onCreate 启动硬币器串口服务")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            onSerialPortSetting()
        } catch (throwable: Throwable) {
            MyLog.e(Constant.TAG, throwable.toString())
            this.stopSelf()
        }
        // If opening the port throws, the error is logged and the service stops itself; the call
        // still returns the superclass result.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 设置串口
     */
    private fun onSerialPortSetting() {
        val devicePath = "/dev/ttyO4"
        val file = File(devicePath)
        if (!file.canRead() or !file.canWrite() or !file.canExecute()) {
            val process = Runtime.getRuntime().exec("/system/xbin/su")
            val cmd = ("chmod 777 " + devicePath)
            val os = process.outputStream
            val os1 = DataOutputStream(os)
            os1.writeBytes(cmd)
            os1.flush()
            os1.close()
            os.close()
            // waitFor blocks until the su process exits, so the SerialPort below opens only after
            // the permission command has finished. Its exit code is logged.
            MyLog.e(Constant.TAG, "process.waitFor() = " + process.waitFor())
        }
        val port = SerialPort(file, 115200, 0)
        // If these casts fail, the exception reaches the catch in onStartCommand, which stops the
        // service.
        mFos = port.outputStream as FileOutputStream
        mFis = port.inputStream as FileInputStream
        // Reader, bus subscriber and 1 s writer all start here; a repeated start first stops the
        // ones it started before and closes the port it opened.
        mDisposable.clear()
        serialPort?.close()
        serialPort = port
        readSerialPort()
        sendSerialPort()
        writeSerialPort()
    }

    /**
     * 开启新线程一直监听串口数据
     */
    private fun readSerialPort() {
        //在开启一次之前 先关闭以前的串口读取线程
        if (null != readThread && readThread!!.isAlive) {
            readThread!!.interrupt()
        }

        mDisposable.add(RxUtil.newThread(object : RxThreadListener {
            override fun onNext() {
                // Stores the worker thread so a later restart or onDestroy can interrupt it. The
                // loop ends once its interrupted flag is set.
                readThread = Thread.currentThread()
                while (!Thread.currentThread().isInterrupted) {
                    val bytes = ByteArray(1)
                    val len = mFis.read(bytes)
                    //接收串口数据，超时处理
                    if (System.currentTimeMillis() - beforLastTime > 1200) {
                        machineStatus = MachineStatus()
                        beforLastTime = System.currentTimeMillis()
                    }
                    // A read returning -1 or 0 appends nothing. When append returns true, the
                    // finished frame is posted, then replaced and the timer reset.
                    if (len > 0 && machineStatus.append(bytes[0])) {
                        MyLog.e(Constant.TAG, "硬币串口获取数据： $machineStatus   ")
                        RxBus.post(machineStatus)
                        machineStatus = MachineStatus() //重置机器状态信息
                        beforLastTime = System.currentTimeMillis()
                    }

                    flagSendNum = 0
                }

            }
        }))
    }

    /**
     * 注册一个RxBus，收到后发送该订单
     */
    private fun sendSerialPort() {
        mDisposable.add(RxBus.register(SerialPortData::class.java, Consumer<SerialPortData> {
            //只保存地址为 204、102 的指令
            if (it.firstAddress == 204 && it.secondAddress == 102) {
                MyLog.e(Constant.TAG, "硬币串口，收到指令保存到集合队列: $it")
                serialPortDataQueue.offer(it)
            }
        }))
    }

    /**
     * 定时器发送数据
     */
    private fun writeSerialPort() {
        // CompositeDisposable.clear disposes the timer yet allows new additions, so a repeated
        // start can add fresh tasks to the same container.
        mDisposable.add(RxUtil.rxTask(1,TimeUnit.SECONDS, object : RxTaskListener {
            override fun onNext(period: Long) {
                try {
                    // poll returns null on an empty queue, so a tick with nothing queued writes
                    // nothing.
                    val data = serialPortDataQueue.poll()
                    if (data != null) {
                        mFos.write(data.byteArray)
                        mFos.flush()
                        MyLog.e(Constant.TAG, "硬币串口发送指令： ${BaseUtils.bytesToHexString(data.byteArray).toUpperCase()}")
                    }
                    if (serialPortDataQueue.size > 5) {
                        MyLog.e("------", "硬币串口队列：serialPortDataQueue.size= ${serialPortDataQueue.size}")
                    }
                    // The check runs after this tick's poll. With 31 queued, one is sent and 30
                    // stay; with 32, one is sent and the remaining 31 are all discarded.
                    if (serialPortDataQueue.size > 30) {
                        serialPortDataQueue.clear()
                    }
                }catch (e:Exception){
                    MyLog.e(Constant.TAG, "硬币串口serialPortDataQueue: ${serialPortDataQueue}")
                    MyLog.e(Constant.TAG, "硬币串口，发送串口指令失败 e: ${e.message}")
                }
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != readThread && readThread!!.isAlive) {
            readThread!!.interrupt()
        }
        MyLog.e(Constant.TAG, "serialPortService onDestroy")
        mDisposable.clear()
        serialPort?.close()
    }
}
