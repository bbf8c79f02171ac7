/*
 * Holds the app-wide constants: keys for saved settings, payment-type and switch strings,
 * countdown lengths in seconds, machine status and fault codes, regex patterns for those codes,
 * and prebuilt serial command frames. The const members are inlined where they are used. TAG and
 * the command frames are plain vals, built once when Constant is first initialised. Because TAG
 * reads App.instance during that step, the App instance must already exist before any of those
 * vals is read. The unnumbered MACHINE_FAULT pattern, E followed by three word characters, matches
 * codes such as E314 or E51A.
 */
package com.zenbenor.ofsugarcane.data.config

import com.zenbenor.ofsugarcane.App
import com.zenbenor.ofsugarcane.data.bean.SerialPortData

object Constant {
    /**
     * 日志tag前缀
     */
    val TAG = App.instance.packageName + " === "

    /**
     * 设置保存key
     */
    const val DEV_TTY_CONFIG_KEY = "dev_tty_config_key" //串口配置(使用的串口)
    const val IS_PLAY_VIDEO = "is_play_video" //视频是否播放
    const val IS_MACHINE_IDLE = "is_machine_idle" //机器是否空闲
    const val IS_CHANGE = "is_change" //是否在找零中
    /**
     * Both countdowns are in seconds, and the QR code countdown is one second longer than the
     * pickup countdown.
     */
    const val COUNT_DOWN_TIME = 61L//二维码倒计时（秒）
    const val ORDER_DOWN_TIME = 60L//取杯、取货倒计时（秒）
    const val IS_RESTART_APP = "is_restart_app" //App是否需要重启
    const val BEFOR_RESTART_TIME = "befor_restart_time" //App重启前的时间
    const val PERMISSIONS_PERMANENTLY_GRANTED = "permissions_permanently_granted" //永久性授予权限
    const val PASSWORD = "YOUR_ZIP_PASSWORD" //文件压缩密码
    const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss" //时间格式
    const val IS_SHOW_TEMPERATURE = "is_show_temperature" //是否显示温度
    const val VERSION_INFO = "version_info" //版本信息
    /**
     * The stored value often differs from the constant's name: PAY_TYPE_WECHAT is WXPAY and
     * PAY_TYPE_INPUT_PICKUPCODE is PICK_UP_MANUAL_INPUT.
     */
    const val PAY_TYPE_FREE = "FREE" //支付方式(FREE-自由制作)
    const val PAY_TYPE_CASH = "CASH" //支付方式(CASH-现金)
    const val PAY_TYPE_WECHAT = "WXPAY" //支付方式(WXPAY-微信)
    const val PAY_TYPE_ALIPAY = "ALIPAY" //支付方式(ALIPAY-支付宝)
    const val PAY_TYPE_QR_CODE = "QRCODE" //支付方式(QRCODE-牌二维码)
    const val PAY_TYPE_TEST = "TEST" //支付方式(TEST-测试支付)
    const val PAY_TYPE_INPUT_PICKUPCODE = "PICK_UP_MANUAL_INPUT" //支付方式(PICK_UP_MANUAL_INPUT-手动输入取货号取货)
    const val PAY_TYPE_CREDIT_CARD = "CREDITCARD" //支付方式(CREDITCARD-信用卡)
    const val PAY_TYPE_KAYAAKU = "KAYAAKU" //支付方式(KAYAAKU)
    const val BANNER_CACHE_INFO = "banner_cache_info" //缓存的Banner集合
    const val APP_STORE_URL = "appStoreUrl" //App Store下载链接
    const val PLAY_STORE_URL = "playStoreUrl" //Play Store下载链接
    const val IS_JUICE_STOP_KEY1 = "is_juice_stop_key1" //果汁1售价(0-不停卖，1-停卖)
    const val IS_JUICE_STOP_KEY2 = "is_juice_stop_key2" //果汁2售价(0-不停卖，1-停卖)
    /**
     * Payment switches are the strings OFF and ON, not booleans.
     */
    const val PAY_SWITCH_OFF = "OFF" //支付开关(OFF-关闭)
    const val PAY_SWITCH_ON = "ON" //支付开关(ON-打开)
    /**
     * These IDs are Long, so comparing them with an Int id in Kotlin needs an explicit conversion.
     */
    const val PRODUCT_ID_9 = 9L //产品ID
    const val PRODUCT_ID_10 = 10L //产品ID
    const val MACHINE_NO = "machineNo" //机器编码
    const val MACHINE_ID = "machineId" //机器ID
    const val MACHINE_SECRET = "YOUR_MACHINE_SECRET" //机器接口密钥
    const val MACHINE_SECRET_NAME = "YOUR_MACHINE_SECRET_NAME" //机器接口密钥名称
    const val LOYALTY_API_KEY = "loyaltyApiKey"

    /**
     * 正则表达式
     */
    const val MACHINE_FAULT = "E\\w{3}" //机器是故障
    /**
     * Anchored only at the start, so 01:30:00 and 02:59:59 match but 03:00:00 does not. With find,
     * text after the seconds is not rejected.
     */
    const val TIME_RANGE = "^0[0-2]\\:[0-5][0-9]\\:[0-5][0-9]" //时间范围匹配
    /**
     * Either 0 with one or two decimals, or a number with no leading zero, up to nine integer
     * digits and optional one or two decimals. So 0.5, 12 and 999999999.99 pass, while 0, 012 and
     * 1.234 fail.
     */
    const val PRODUCT_PRICE_EXPRESSION = "^([0]{1}[.][0-9]{1,2})$|^([1-9][0-9]{0,8}([.][0-9]{1,2})?$)"//金额计价正确表达式
    const val MACHINE_TRANSPORT = "D001" //机器是否在运输中(D_:基本状态)
    const val MACHINE_NORMAL = "D002" //机器是正常的
    /**
     * These are character classes, so D024 and D025 match here and D021 and D022 match
     * MACHINE_TEST.
     */
    const val MACHINE_HAS_CUP = "D02[4,5]{1}" //机器是否有杯(D_:基本状态)
    const val MACHINE_TEST = "D02[1,2]{1}" //机器正在测试中(D_:基本状态)
    const val MACHINE_POINTS_CUP = "D005"//机器正在找零取杯
    const val MACHINE_POINTS_CUP_DONE = "D008"//机器正在找零取杯完成
    /**
     * The range 1-D covers the ASCII characters from 1 to D, so D011 to D019 and D01A to D01D
     * match. D010, D01E and D01F fall outside it, which keeps packing and done apart from making.
     */
    const val MACHINE_MAKING_PRO = "D01[1-D]{1}" //机器正在制作饮品(D_:基本状态)
    const val MACHINE_PACKAGE = "D01E" //机器正在打包饮品(D_:基本状态)
    const val MACHINE_MAKE_DONE = "D01F" //机器制作饮品完成(D_:基本状态)
    const val MACHINE_FRIST_POINTS_SUCKER = "E909"//出杯夹子堵转而故障（离开取杯区或无法集杯时如果需要先回收杯子再返回取杯）--E909
    const val MACHINE_FRIST_POINTS_CUP = "E50D"//是否有无杯(0-无杯)--E50D
    /**
     * Z codes do not start with E, so the MACHINE_FAULT pattern never matches them.
     */
    const val MACHINE_FAULT_Z002 = "Z002" //上位机关闭




    const val MACHINE_FAULT_Z008 = "Z008" //上位机关闭
    const val MACHINE_FAULT_Z010 = "Z010" //现金找零失败
    const val MACHINE_FAULT_Z011 = "Z011" //余额不足,找零失败
    /**
     * Each E code here and below also matches the MACHINE_FAULT pattern.
     */
    const val MACHINE_CHECK_NO_ORANGE = "E314" //无水果,无法启动程序
    const val MACHINE_CHECK_NO_LIQUID_LEVEL = "E412" //液位传感器未感知到液位
    const val MACHINE_LOCK_ORANGE = "E313" //有水果,出货门不锁
    const val MACHINE_CONVEYOR_NO_ORANGE = "E317" //上传送带无橙
    const val MACHINE_ORANGE_EXCEED = "E318" //榨汁数量设定值不能大于水果箱的容量
    const val MACHINE_SHUT_DOOR = "E512" //出货门关闭失败



    const val MACHINE_ORANGE_COUNT_ERROR = "E315" //传送带放橙的数量错误(小于1)
    const val MACHINE_NOT_FEEL_ORANGE = "E51A" //上传送带不能感应到橙子



    /**
     * D023 falls outside both the [4,5] and [1,2] classes, so it matches neither MACHINE_HAS_CUP
     * nor MACHINE_TEST.
     */
    const val MACHINE_CLEAN = "D023" //D023:机器正在清洗
    const val MACHINE_CLEAN_TYPE = "AUTO_CLEAN" //AUTO_CLEAN:自动清洗


    /**
     * 现金、纸币找零
     */
    const val COIN_RECEIVED = "COIN_RECEIVED" //收到硬币信息
    const val BANKNOTE_RECEIVED = "BANKNOTE_RECEIVED" //收到纸币信息
    const val COIN_CHANGE = "COIN_CHANGE" //找零信息
    const val COIN_CHANGE_END_Z000 = "Z000" //只有找零结束后硬币器无问题，才会继续返回支付金额结果
    const val COIN_CHANGE_ERROR_Z003 = "Z003" //硬币器掉币状态(找零时)
    /**
     * Order results are these literal strings, so SUCCESS differs from the Z000 change code.
     */
    const val ORDER_MAKE_SUCCESS = "SUCCESS" //订单制作---完成
    const val ORDER_MAKE_FAIL = "FAIL_MACHINE_FAULT" //订单制作---失败
    const val ORDER_PAY_FAILED = "FAIL_PAY_FAIL" //订单制作---支付失败
    const val GINGER_JUICE_STOCKOUT = "E417" //生姜汁库存不足E417
    const val WATER_CHESTNUT_STOCKOUT = "E418" //马蹄汁库存不足E418
    const val GINGER_JUICE = "ginger_juice" //4 生姜
    const val CREDIT_CARD_SUCCEED = "01CC" //是否收取信用卡01CC
    const val CREDIT_CARD_PAY_AMOUNT_KEY = "credit_card_pay_amount" //信用卡支付成功回显金额
    /**
     * 机器PS30
     */
    val CHECK_STATUS_INSTRUCT = SerialPortData(0xAA, 0x55, intArrayOf(0x09, 0x00), intArrayOf(0xBB, 0xA5), intArrayOf(0x03, 0xDD), null, 72) //检查机器状态指令
    /**
     * Each frame is a single SerialPortData instance, and every read returns that same object.
     */
    val PRO_MAKE_LEMON_TASTE = SerialPortData(0xAA, 0x55, intArrayOf(0x09, 0x00), intArrayOf(0x88, 0x55), intArrayOf(0xDD, 0x88), null, 74) //制作柠檬指令
    val PRO_MAKE_ORIGINAL_TASTE = SerialPortData(0xAA, 0x55, intArrayOf(0x09, 0x00), intArrayOf(0x88, 0x55), intArrayOf(0x01, 0x88), null, 110) //制作原味指令
    val MACHINE_TAKE_CUP = SerialPortData(0xAA, 0x55, intArrayOf(0x09, 0x00), intArrayOf(0x88, 0x55), intArrayOf(0xBB, 0x88), null, 40) //机器取杯子指令
    /**
     * Only the settings frames from here to MACHINE_SET_TIME pass a sixth array; every other frame
     * passes null.
     */
    val MACHINE_CLEAN_CUP_NUM = SerialPortData(0xAA, 0x55, intArrayOf(0x0B, 0x00), intArrayOf(0x01, 0xAA), intArrayOf(0x42, 0x00), intArrayOf(0x14, 0x00), 11) //设置清洗杯数的指令
    val MACHINE_CLEAN_MINUTE =
        SerialPortData(0xAA, 0x55, intArrayOf(0x0B, 0x00), intArrayOf(0x01, 0xAA), intArrayOf(0x44, 0x00), intArrayOf(240, 0x00), 233) //设置清洗分钟的指令
    val MACHINE_CLEAN_TIME1 =
        SerialPortData(0xAA, 0x55, intArrayOf(0x0C, 0x00), intArrayOf(0x01, 0xAA), intArrayOf(0x46, 0x00), intArrayOf(0x01, 0x00, 0x00), 253) //设置清洗时间1的指令(01:00:00)
    val MACHINE_CLEAN_TIME2 =
        SerialPortData(0xAA, 0x55, intArrayOf(0x0C, 0x00), intArrayOf(0x01, 0xAA), intArrayOf(0x49, 0x00), intArrayOf(0x08, 0x1E, 0x1E), 67) //设置清洗时间2的指令08:30:30
    val MACHINE_SET_TIME =
        SerialPortData(0xAA, 0x55, intArrayOf(0x10, 0x00), intArrayOf(0x01, 0xAA), intArrayOf(0x38, 0x00), intArrayOf(0xE3, 0x07, 0x01, 0x12, 0x0E, 0x1E, 0x1E), 57) //设置时间的指令(E3 07 01 12 0e 1e 1e)
    /**
     * Frames from here start with 0xCC, 0x66 instead of the 0xAA, 0x55 used by the frames above.
     */
    val MACHINE_OPEN_BANKNOTE = SerialPortData(0xCC, 0x66, intArrayOf(0x09, 0x00), intArrayOf(0xDD, 0x44), intArrayOf(0x02, 0xBB), null, 25) //打开纸币器的指令
    val MACHINE_OPEN_COIN = SerialPortData(0xCC, 0x66, intArrayOf(0x09, 0x00), intArrayOf(0xDD, 0x44), intArrayOf(0x12, 0xBB), null, 41) //打开硬币器的指令
    val MACHINE_CLOSE_BANKNOTE =
        SerialPortData(0xCC, 0x66, intArrayOf(0x09, 0x00), intArrayOf(0xDD, 0x44), intArrayOf(0x01, 0xBB), null, 24) //关闭纸币器的指令
    val MACHINE_COIN_CHANGE =
        SerialPortData(0xCC, 0x66, intArrayOf(0x0A, 0x00), intArrayOf(0xCC, 0x66), intArrayOf(0x01, 0xDD), null, 0) //找零的指令
    val MACHINE_OPEN_CREDIT_CARD =
        SerialPortData(0xCC, 0x66, intArrayOf(0x0B, 0x00), intArrayOf(0xCC, 0x77), intArrayOf(0x01, 0xDD), null, 0) //打开信用卡支付的指令
    val MACHINE_CLOSE_CREDIT_CARD =
        SerialPortData(0xCC, 0x66, intArrayOf(0x09, 0x00), intArrayOf(0xCC, 0x77), intArrayOf(0x02, 0xDD), null, 93) //关闭信用卡支付的指令
    val PRODUCT_MAKE_SUCCEED =
        SerialPortData(0xCC, 0x66, intArrayOf(0x09, 0x00), intArrayOf(0xCC, 0x77), intArrayOf(0x03, 0xDD), null, 94) //产品制作成功的指令
    val PRODUCT_MAKE_FAIL =
        SerialPortData(0xCC, 0x66, intArrayOf(0x09, 0x00), intArrayOf(0xCC, 0x77), intArrayOf(0x04, 0xDD), null, 95) //产品制作失败的指令
}
