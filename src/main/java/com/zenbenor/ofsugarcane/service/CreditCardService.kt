/*
 * Opens a serial port for card payments when the service starts, then runs three parallel paths
 * over it. A background reader feeds incoming bytes one at a time into a CreditCardStatus and
 * posts each completed one on RxBus. An RxBus subscriber queues outgoing CreditCardSerialPortData,
 * and a once-a-second task writes at most one queued item to the port. The amount from the start
 * intent is only stored and logged. All subscriptions share one CompositeDisposable, which
 * onDestroy clears along with stopping the reader, emptying the queue and closing the port.
 */
package com.zenbenor.ofsugarcane.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import android_serialport_api.SerialPort

import com.zenbenor.ofsugarcane.data.bean.CreditCardSerialPortData
import com.zenbenor.ofsugarcane.data.bean.CreditCardStatus
import com.zenbenor.ofsugarcane.data.config.Constant
import com.zenbenor.ofsugarcane.listener.RxTaskListener
import com.zenbenor.ofsugarcane.listener.RxThreadListener
import com.zenbenor.ofsugarcane.utils.BaseUtils
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.RxBus
import com.zenbenor.ofsugarcane.utils.RxUtil

import io.reactivex.disposables.CompositeDisposable

import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

/**
 * 信用卡支付相关串口通信服务
 */
@Deprecated(message = "这个版本不使用")
class CreditCardService : Service() {

    private val mDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Becomes null when the service is started with a null intent, and 0 when the extra is
     * missing.
     */
    private var creditCardAmount: Int? = 0
    /**
     * Both streams are assigned in onSerialPortSetting, and the reader and writer use them, so
     * those tasks must only start after that assignment.
     */
    private lateinit var mFis: FileInputStream
    private lateinit var mFos: FileOutputStream
    private var readThread: Thread? = null
    private var mSerialPort: SerialPort? = null
    /**
     * Created in onCreate, filled by the RxBus subscriber and drained by the timed writer.
     */
    private lateinit var serialPortDataQueue: Queue<CreditCardSerialPortData>
    var creditCardStatus = CreditCardStatus()
    /**
     * Time of the last reset or completed frame, which the reader compares with the current time
     * to decide when to start a fresh status.
     */
    var beforLastTime = 0L

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        serialPortDataQueue = LinkedList()
        MyLog.e(Constant.TAG, "onCreate 启动信用卡串口服务")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        creditCardAmount = intent?.getIntExtra("credit_card_pay_amount", 0)
        MyLog.e(Constant.TAG, "信用卡支付金额： $creditCardAmount")
        // Any exception during setup, such as the permission change, opening the port or the
        // stream casts, is logged and stops the service.
        try {
            onSerialPortSetting()
        } catch (e: Exception) {
            MyLog.e(Constant.TAG, "信用卡通信串口设置失败")
            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 串口通信设置
     */

    private fun onSerialPortSetting() {

        val creditCardPortPath = "/dev/ttyO3"
        val creditCardPortPathFile = File(creditCardPortPath)


        // The su process with chmod runs only when the device file lacks read, write or execute
        // access, and waitFor blocks until that process exits, logging its exit code.
        if (creditCardPortPathFile.canRead() and creditCardPortPathFile.canWrite() and creditCardPortPathFile.canExecute()) {
        } else {
            val runtime = Runtime.getRuntime()
            val process = runtime.exec("/system/xbin/su")
            val cmd = "chmod 777 $creditCardPortPath"
            MyLog.e(Constant.TAG, cmd)
            val o = process.outputStream
            val dataOutputStream = DataOutputStream(o)
            dataOutputStream.writeBytes(cmd)
            dataOutputStream.flush()
            dataOutputStream.close()
            o.close()
            MyLog.e(Constant.TAG, "process.waitFor() = " + process.waitFor())
        }

        // 115200 is passed as the baud rate.
        val serialPort = SerialPort(creditCardPortPathFile, 115200, 0)


        mFos = serialPort.outputStream as FileOutputStream
        mFis = serialPort.inputStream as FileInputStream
        // A repeated start closes the port it opened before.
        mSerialPort?.close()
        mSerialPort = serialPort
        // Reader, subscriber and writer are started only after mFis, mFos and mSerialPort are set.
        readSerialPort()
        sendSerialPort()
        writeSerialPort()
    }

    private fun readSerialPort() {

        // The loop below checks the interrupt flag only between reads, so an interrupted reader
        // stops after its current read returns.
        readThread?.let {
            if (it.isAlive) {
                it.interrupt()
            }
        }

        mDisposable.add(RxUtil.newThread(object : RxThreadListener {
            override fun onNext() {
                // Stored so a later start or onDestroy can interrupt this thread.
                readThread = Thread.currentThread()
                while (!Thread.currentThread().isInterrupted) {
                    val b = ByteArray(1)
                    val len = mFis.read(b)
                    if ((System.currentTimeMillis() - beforLastTime) > 1200) {
                        //超过1.2s没有收到数据 说明缓存没有数据 应该新建一个对象
                        creditCardStatus = CreditCardStatus()
                        beforLastTime = System.currentTimeMillis()
                    }
                    // A read that returns 0 or -1 appends nothing, but the gap check above still
                    // runs; for example, a byte arriving 1.5 s after the last reset lands in a new
                    // status.
                    if (len > 0) {
                        // When append reports a complete frame, the posted instance is replaced
                        // with a new one, so subscribers keep the finished object while the next
                        // frame builds separately.
                        if (creditCardStatus.append(b[0])) {
                            MyLog.e(Constant.TAG, "获取信用卡串口数据： $creditCardStatus   ")

                            RxBus.post(creditCardStatus)
                            creditCardStatus = CreditCardStatus()
                            beforLastTime = System.currentTimeMillis()

                        }
                    }
                }
            }
        }))
    }

    private fun sendSerialPort() {
        // Posted commands are only queued here; the timed writer sends them.
        mDisposable.add(RxBus.register(CreditCardSerialPortData::class.java
        ) {
            serialPortDataQueue.offer(it)
        })
    }

    private fun writeSerialPort() {
        // Sends one queued item per tick, so three items posted together go out about one second
        // apart; an item whose write throws has already been polled and is not retried.
        mDisposable.add(RxUtil.rxTask(1, TimeUnit.SECONDS, object : RxTaskListener {
            override fun onNext(period: Long) {
                try {
                    val poll = serialPortDataQueue.poll()
                    poll?.apply {
                        mFos.write(byteArray)
                        mFos.flush()
                        MyLog.e(Constant.TAG, "信用卡串口 发送指令： ${BaseUtils.bytesToHexString(byteArray).toUpperCase()}")
                    }


                } catch (e: Exception) {
                    MyLog.e(Constant.TAG, "信用卡串口发送指令失败 e :${e.message}")
                    MyLog.e(Constant.TAG, "serialPortDataQueue: $serialPortDataQueue")
                }
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        readThread?.let {
            if (it.isAlive) {
                it.interrupt()
            }
        }
        serialPortDataQueue.clear()
        MyLog.e(Constant.TAG, "CreditCardService onDestroy")
        mDisposable.clear()
        mSerialPort?.close()

    }
}
