/*
 * Builds hex-text command frames and splits hex-text reply frames into fields, with shared helpers
 * for hex conversion, XOR checksums and packed timestamps. Each command builder lays out a body
 * that starts with a type byte and ffcc, followed by the command's fields, then wraps it as AA55,
 * a length byte from toHexPadded, the body and a trailing checksum over the length byte and body.
 * The list parsers remove spaces and cut fixed character ranges, always returning first the
 * four-byte field at characters 12-20 and then the byte at 20-22. Time-bearing commands carry a
 * 32-bit packed date from currentTimeCode or encodeDateTime, and prefixIfEightChars decides for
 * many builders whether the device id is sent. No method depends on another having been called
 * first.
 */
package com.dh.bluelock.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FrameUtils{

	// 定义密钥 
	public final static byte[] aesKey = new byte[] { (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, };

	/**
	 * Lookup table read only by getFfccCode with the key "ffcc".
	 */
	private final static Map codeMap = new CodeMap();
	static final Map tableMap = new TableMap();

	private static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.CHINA);
	private static String datePattern = "yyyy-MM-dd";
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.CHINA);

	/**
	 * 加密/解密算法名称
	 */
	public static String getCipherName() {
		// Together with getCipherMode and getPadding this names the JCA transformation
		// AES/ECB/NoPadding; without padding, data passed to such a cipher must be a whole number
		// of 16-byte blocks.
		return "AES";
	}

	/**
	 * 加密模式
	 */
	public static String getCipherMode() {
		return "ECB";
	}

	/**
	 * 密码填充方式
	 */
	public static String getPadding() {
		return "NoPadding";
	}

	/**
	 * 返回命令数据的校验码（各字节异或）
	 * 
	 * @param code
	 *            十六进制命令数据
	 * @return 两位十六进制校验码
	 */
	public static String checksum(String code) {
		// Non-hex input makes hexToBytes throw NumberFormatException, and an odd trailing
		// character is dropped before the XOR.
		byte[] bs = hexToBytes(code);
		int checksum = 0;
		for (int i = 0; i < bs.length; i++) {
			// Each byte is sign-extended to int before the XOR, so bytes of 0x80 and above set the
			// high bits; only the low eight bits hold the byte-wise XOR.
			checksum ^= bs[i];
		}

		// toHexPadded keeps the last two hex digits, which drops those high bits. Example: for
		// "08FF" the XOR is 0x08 ^ 0xFFFFFFFF = 0xFFFFFFF7, printed as "F7".
		return toHexPadded(checksum, 2);
	}

	/**
	 * 将十六进制字符串转换为字节数组。
	 * 
	 * @param hex
	 *            一段十六进制字符串
	 * @return 由hex字符串转换成的字节数组
	 */
	public static byte[] hexToBytes(String hex) {
		// Two text characters make one byte; with an odd length the last character has no slot and
		// the loop below never reads it.
		byte[] result = new byte[hex.length() / 2];
		byte[] resources = hex.getBytes();
		byte h, l;
		for (int i = 0; i < resources.length / 2; i++) {
			// 拿到偶数位
			h = resources[i * 2];
			// 拿到偶数位之後的位
			l = resources[i * 2 + 1];
			// Byte.decode reads a single digit as 0x0 to 0xF in either case; shifting the high
			// digit left by 4 and casting can give a negative byte, e.g. "A" becomes 0xA0, which
			// is -96.
			result[i] = (byte) ((Byte.decode("0x" + new String(new byte[]{h}))) << 4);
			// The low digit only fills bits 0-3, which are zero after the shift, so XOR acts as OR
			// here. Example: "7F" gives 0x70 ^ 0x0F = 0x7F.
			result[i] = (byte) (result[i] ^ Byte.decode("0x" + new String(new byte[]{l})));
		}
		return result;
	}

	/**
	 * 将字节数组转换成大写十六进制字符串，每个字节占2位十六进制字符。
	 * 
	 * @param bytes
	 *            需要被转换的字节数组
	 * @return 字节数组对应的十六进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		String t, s = "";
		for (int i = 0; i < bytes.length; i++) {
			// & 0xff将byte值無差异轉成int,避免java自动轉型为int -1
			t = Integer.toHexString(0xFF & bytes[i]);
			// 补0。转型为十六进制时，可能只有一位。
			if (t.length() == 1)
				t = '0' + t;
			s += t.toUpperCase();
		}
		// Example: {0x0A, (byte) 0xFF} yields "0AFF"; an empty array yields an empty string.
		return s;
	}

	/**
	 * 将字节数组的前三个字节转换成大写十六进制字符串。
	 * 
	 * @param bytes
	 *            至少包含三个字节的数组
	 * @return 六位十六进制字符串
	 */
	public static String firstThreeBytesToHex(byte[] bytes) {
		String t, s = "";
		// Reads exactly indexes 0 to 2, so an array shorter than three bytes throws
		// ArrayIndexOutOfBoundsException and longer arrays are cut after the third byte.
		for (int i = 0; i < 3; i++) {
			t = Integer.toHexString(0xFF & bytes[i]);
			if (t.length() == 1)
				t = '0' + t;
			s += t.toUpperCase();
		}
		return s;
	}

	/**
	 * parse hex
	 * 
	 * @param num
	 *            十六进制字符串
	 * @return 对应的整数
	 */
	public static int toInt(String num) {
		// Accepts either letter case and an optional sign; "1A" gives 26, and text above 7FFFFFFF
		// or with non-hex characters throws NumberFormatException.
		return Integer.parseInt(num, 16);
	}

	/**
	 * Builds a type 19 frame carrying codeInfo as length-prefixed text bytes; prefix goes before
	 * str only when str is exactly eight characters long.
	 */
	public static String buildModifyNameCmd(String prefix, String str, String codeInfo) {

		String strType = "19ffcc";

		String strPre = prefixIfEightChars(prefix, str);
		// getBytes uses the platform default charset (UTF-8 on Android), so the count written
		// below is of encoded bytes, not characters, and it keeps only its low byte, so counts
		// above 255 wrap.
		String codeHex = FrameUtils.bytesToHex(codeInfo.getBytes());

		String dataCmd = strType + strPre + str + FrameUtils.toHexPadded(codeHex.length() / 2, 2) + codeHex;

		// The length byte counts the body bytes plus one, and the checksum then covers the length
		// byte and body but not the AA55 header. Example: a 20-character body is 10 bytes, so
		// strLen is "0B".
		String strLen = FrameUtils.toHexPadded(dataCmd.length() / 2 + 1, 2);

		String cmd = "AA55" + strLen + dataCmd + checksum(strLen + dataCmd);

		return cmd;
	}

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseModifyName(String result) {
        // Offsets below are in hex characters after spaces are removed, so "55 AA ..." and
        // "55AA..." parse the same; a reply shorter than 22 characters throws
        // StringIndexOutOfBoundsException.
        result = result.replace(" ", "");
        List frameList = new ArrayList(); //  设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); //  设备号
        frameList.add(result.substring(20, 22)); //  数据长度
        return frameList;
    }

    /**
     * 解析长格式应答帧
     *
     * @param result
     * @return 设备编号/数据长度/其余七个数据段
     */
    public static List parseConfigServer(String result) {
        // Needs at least 70 characters; after the four-byte field and the length byte it cuts two
        // 2-byte fields and then five 4-byte fields in order.
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        frameList.add(result.substring(22, 26));
        frameList.add(result.substring(26, 30));
        frameList.add(result.substring(30, 38));
        frameList.add(result.substring(38, 46));
        frameList.add(result.substring(46, 54));
        frameList.add(result.substring(54, 62));
        frameList.add(result.substring(62, 70));
        return frameList;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseConfigWifi(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        return frameList;
    }

    /**
     * 构造类型 79 的命令帧
     *
     * @param content
     * @return 命令帧
     */
    public static String buildSetDefaultDeviceCmd(String content) {
        // content is appended as raw hex with no device-id handling; the length byte counts its
        // characters two per byte.
        String strType = "79ffcc";
        String str = strType + content;
        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseSetDefaultDevice(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        return frameList;
    }

    /**
     * 构造登陆命令帧
     *
     * @param code
     * @param lockIndex 为2时使用类型 21，否则为 20
     * @return 命令帧
     */
    public static String buildOpenWithUserSignCmd(String code, int lockIndex) {
        String strHead = "20";
        if (2 == lockIndex) {
            strHead = "21";
        }

        // When the hash text is 32 characters long only its last 16 characters, eight bytes, go
        // into the frame; any other length is used whole.
        String md5 = Md5Utils.md5(code);
        if (32 == md5.length())
            md5 = md5.substring(16, 32);

        // The packed current time follows the hash, so frames built in different seconds differ in
        // content and checksum.
        String strCmd = strHead + "ffcc" + md5 + currentTimeCode();
        String strLen = FrameUtils.toHexPadded(strCmd.length() / 2 + 1, 2);
        String frame = "AA55" + strLen + strCmd + checksum(strLen + strCmd);
        return frame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/状态字节
     */
    public static List parseOpenCloseExt(String result) {
        // Needs at least 24 characters; unlike parseOpenClose there is no placeholder for a reply
        // without the status byte.
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        frameList.add(result.substring(22, 24));
        return frameList;
    }

    /**
     * 构造类型 17 的命令帧
     *
     * @param deviceId
     * @param code
     * @return 命令帧
     */
    public static String buildReadConfigCmd(String deviceId, String code) {

        String str = "17ffcc";

        // deviceId is only included when code is exactly eight characters; any other code length
        // sends the code alone.
        String strPre = prefixIfEightChars(deviceId, code);

        str += strPre + code;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseFlashReadKey(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        return frameList;
    }

    /**
     * 构造类型 1A 的命令帧
     *
     * @param deviceId
     * @param code
     * @return 命令帧
     */
    public static String buildReadInputStatusCmd(String deviceId, String code) {

        String str = "1Affcc";
        String strPre = prefixIfEightChars(deviceId, code);
        str += strPre + code;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/其余四个数据段
     */
    public static List parseReadConfig(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        // Splits the data into fields of 2, 2, 1 and 2 bytes, so the reply needs at least 36
        // characters.
        frameList.add(result.substring(22, 26));
        frameList.add(result.substring(26, 30));
        frameList.add(result.substring(30, 32));
        frameList.add(result.substring(32, 36));
        return frameList;
    }

    /**
     * 构造类型 1B 的命令帧，附带当前时间
     *
     * @param deviceId
     * @param code
     * @return 命令帧
     */
    public static String buildCloseCmd(String deviceId, String code) {

        String str = "1Bffcc";

        String strPre = prefixIfEightChars(deviceId, code);
        // Body order is type, optional device id, code, then eight hex characters of packed local
        // time from currentTimeCode.
        str += strPre + code + currentTimeCode();

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseSetPassword(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        return frameList;
    }

    /**
     * 构造类型 1C 的命令帧，附带当前时间
     *
     * @param deviceId
     * @param code
     * @return 命令帧
     */
    public static String buildOpenCmd(String deviceId, String code) {

        String str = "1Cffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        // Same layout as buildCloseCmd except for the type byte 1C.
        str += strPre + code + currentTimeCode();

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseReset(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度

        return frameList;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/状态字节（数据不超过24位时为"00"）
     */
    public static List parseOpenClose(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        // A reply of at most 24 characters yields the placeholder "00" instead of reading
        // characters 22-24.
        if (24 >= result.length()) {
            frameList.add("00");
        } else {
            frameList.add(result.substring(22, 24));
        }
        return frameList;
    }

    /**
     * 构造发往全部设备（ffffffff）的类型 15 命令帧
     *
     * @param lockerNo
     * @return 命令帧
     */
    public static String buildReadDeviceInfoCmd(String lockerNo) {
        // The fixed value ffffffff stands where other builders put a device id, and lockerNo
        // follows it unchanged.
        String strType = "15ffccffffffff";
        String str = strType + lockerNo;
        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String frame = "AA55" + strLen + str + checksum(strLen + str);
        return frame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/状态字节
     */
    public static List parseDeviceInfo(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        frameList.add(result.substring(22, 24));
        return frameList;
    }

    /**
     * 构造类型 17 的命令帧，前缀不经长度判断直接拼接
     *
     * @param deviceId
     * @param code
     * @return 命令帧
     */
    public static String buildReadIbeaconCmd(String deviceId, String code) {

        String str = "17ffcc";

        // deviceId is always inserted here whatever the code length; buildReadConfigCmd uses the
        // same type 17 but drops the id unless code has eight characters.
        str += deviceId + code;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/状态字节
     */
    public static List parseSetConfig(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        frameList.add(result.substring(22, 24));
        return frameList;
    }

    /**
     * 构造类型 22 的命令帧
     *
     * @param deviceId
     * @param code
     * @param index
     * @return 命令帧
     */
    public static String buildReadKeyCmd(String deviceId, String code, int index) {

        String str = "22ffcc";
        String strPre = prefixIfEightChars(deviceId, code);

        // index is written as one byte; toHexPadded keeps only its low two hex digits, so 258
        // becomes "02".
        str += strPre + code + FrameUtils.toHexPadded(index, 2);

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/状态字节
     */
    public static List parseInputStatus(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        frameList.add(result.substring(22, 24));
        return frameList;
    }

    /**
     * 构造类型 30 的命令帧，附带当前时间
     *
     * @param deviceId
     * @param code
     * @param func
     * @return 命令帧
     */
    public static String buildOpenTimesCmd(String deviceId, String code, int func) {
        String str = "30ffcc";
        String strPre = prefixIfEightChars(deviceId, code);

        // func is written as two bytes after the packed time; negative values appear in two's
        // complement, e.g. -1 as "FFFF".
        str += strPre + code + currentTimeCode() + FrameUtils.toHexPadded(func, 4);

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseFlashAddKey(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        return frameList;
    }

    /**
     * 构造类型 7C 的命令帧
     *
     * @param deviceId
     * @param code
     * @return 命令帧
     */
    public static String buildReadClockCmd(String deviceId, String code) {
        String strType = "7Cffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        String strCmd = strType + strPre + code;

        String strLen = FrameUtils.toHexPadded(strCmd.length() / 2 + 1, 2);
        String frame = "AA55" + strLen + strCmd + checksum(strLen + strCmd);
        return frame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseSetClock(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度
        return frameList;
    }

    /**
     * 构造类型 07 的命令帧
     *
     * @param deviceId
     * @param code
     * @param state
     * @param timeout
     * @return 命令帧
     */
    public static String buildHeartBeatCmd(String deviceId, String code, int state, int timeout) {

        String str = "07ffcc";

        // Unlike most builders this one always includes deviceId; state takes one byte and timeout
        // two, each cut to its low hex digits by toHexPadded.
        str += deviceId + code + toHexPadded(state, 2) + toHexPadded(timeout, 4);

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/其余四个数据段
     */
    public static List parseKeyResult(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        // After the common fields come one byte, one byte, a four-byte field and one byte, so the
        // reply needs at least 36 characters.
        frameList.add(result.substring(22, 24));
        frameList.add(result.substring(24, 26));
        frameList.add(result.substring(26, 34));
        frameList.add(result.substring(34, 36));
        return frameList;
    }

    /**
     * 构造类型 7E 的命令帧
     *
     * @param deviceId
     * @param code
     * @param type
     * @return 命令帧
     */
    public static String buildRegisterCmd(String deviceId, String code, String type) {
        String str = "7Effcc";

        String strPre = prefixIfEightChars(deviceId, code);

        str += strPre + code + type;
        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度/其余六个单字节数据
     */
    public static List parseReadClock(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        // Six consecutive single bytes are returned as hex text without conversion, unlike
        // parseVerInfo, which turns its date bytes into decimal.
        frameList.add(result.substring(22, 24));
        frameList.add(result.substring(24, 26));
        frameList.add(result.substring(26, 28));
        frameList.add(result.substring(28, 30));
        frameList.add(result.substring(30, 32));
        frameList.add(result.substring(32, 34));
        return frameList;
    }

    /**
     * 构造发往全部设备（ffffffff）的类型 7A 命令帧
     *
     * @return 命令帧
     */
    public static String buildReadVerCmd() {
        String str = "7Affcc";

        // Worked frame: the body 7Affccffffffff is 7 bytes, so the length byte is 08; the XOR of
        // 08, 7A, FF, CC, FF, FF, FF, FF is 41, giving AA55087Affccffffffff41.
        str += "ffffffff";

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseRegister(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        return frameList;
    }

    /**
     * 构造类型 16 的命令帧，前缀不经长度判断直接拼接
     *
     * @param deviceId
     * @param code
     * @param type
     * @param times
     * @param opt
     * @param max
     * @return 命令帧
     */
    public static String buildSetConfigCmd(String deviceId, String code, int type, int times, int opt, int max) {
        String str = "16ffcc";

        // Field widths are type 2 bytes, times 1 byte, opt 2 bytes and max 2 bytes; deviceId is
        // always included.
        str += deviceId + code + toHexPadded(type, 4) + toHexPadded(times, 2) + toHexPadded(opt, 4) + toHexPadded(max, 4);

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseHeartBeat(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        return frameList;
    }

    /**
     * 构造类型 18 的命令帧
     *
     * @param deviceId
     * @param code
     * @param info
     * @return 命令帧
     */
    public static String buildModifyPasswordCmd(String deviceId, String code, String info) {

        String str = "18ffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        // info is appended as raw hex after the code, with no length byte of its own.
        str += strPre + code + info;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseModifyPassword(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        return frameList;
    }

    /**
     * 构造类型 28 的命令帧，前缀不经长度判断直接拼接
     *
     * @param deviceId
     * @param code
     * @param line
     * @param info
     * @return 命令帧
     */
    public static String buildFlashDeleteKeyCmd(String deviceId, String code, int line, String info) {

        String str = "28ffcc";

        // line fills one byte and info follows as raw hex; deviceId is included whatever the code
        // length.
        str += deviceId + code + toHexPadded(line, 2) + info;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 解析应答帧
     *
     * @param result
     * @return 设备编号/数据长度
     */
    public static List parseFlashDeleteKey(String result) {
        result = result.replace(" ", "");
        List frameList = new ArrayList();
        frameList.add(result.substring(12, 20));
        frameList.add(result.substring(20, 22));
        return frameList;
    }

    /**
     * 解析版本信息应答帧
     *
     * @param result
     * @return 设备编号/数据长度/版本及日期文本/末尾数据字节
     */
    public static List parseVerInfo(String result) {

        result = result.replace(" ", "");

        List frameList = new ArrayList(); // 设备号，数据长度，数据内容
        frameList.add(result.substring(12, 20)); // 设备号
        frameList.add(result.substring(20, 22)); // 数据长度

        // Version parts stay as hex text, so bytes 01 and 0A give "V01.0A".
        String ver_major = result.substring(22, 24);
        String ver_sub = result.substring(24, 26);
        // Each date part is one byte read as base 16 and printed in decimal without zero padding,
        // so byte 0C is written as 12 and byte 05 as 5; the year text gets the literal prefix
        // "20".
        int year = Integer.parseInt(result.substring(26, 28), 16);
        int month = Integer.parseInt(result.substring(28, 30), 16);
        int day = Integer.parseInt(result.substring(30, 32), 16);
        int hour = Integer.parseInt(result.substring(32, 34), 16);

        String strVersion = "V" + ver_major + "." + ver_sub;
        String strDate = "20" + year + "-" + month + "-" + day + ":" + hour;

        frameList.add(strVersion + " " + strDate);

        // Needs at least 36 characters; this last byte follows the version and date fields.
        frameList.add(result.substring(34, 36));
        return frameList;
    }

    /**
     * Builds a type 7F frame of the type, the optional device id and the code only.
     */
    public static String buildResetCmd(String deviceId, String code) {
        String str = "7Fffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        str += strPre + code;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * Builds a type 1A frame with key appended as raw hex; deviceId is always included here, while
     * buildReadInputStatusCmd with the same type adds it only for an eight-character code.
     */
    public static String buildSetIbeaconUuidCmd(String deviceId, String code, String key) {
        String str = "1Affcc";

        str += deviceId + code + key;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * Builds a type 7D frame with each clock part as its own byte rather than the packed 32-bit
     * time; a year above 2000 is reduced by 2000 so it fits one byte.
     */
    public static String buildScheduleFrame(String deviceId, String code, int year, int month, int day, int hour, int minute,
                                            int second) {
        String str = "7Dffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        if (year > 2000)
            year -= 2000;

        str += strPre + code + toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2) + toHexPadded(hour, 2) + toHexPadded(minute, 2) + toHexPadded(second, 2);

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * Builds a type 02 frame: port as two bytes, ip as raw hex, a 00 byte, then the byte length of
     * path followed by its bytes in hex.
     */
    public static String buildConfigServerCmd(String deviceId, String code, String ip, int port, String path) {
        String str = "02ffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        String codeHex = bytesToHex(path.getBytes());

        str += strPre + code + toHexPadded(port, 4) + ip + "00" + FrameUtils.toHexPadded(codeHex.length() / 2, 2) + codeHex;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * Builds a type 0B frame carrying password as length-prefixed hex bytes; the two bytes after
     * the code are 00 01, while buildWifiSsidCmd sends 00 00.
     */
    public static String buildWifiPasswordCmd(String deviceId, String code, String password) {
        String strType = "0Bffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        String codeHex = bytesToHex(password.getBytes());

        // Example: password "ab" encodes to 6162, so the part after the code is 0001026162.
        String dataCmd = strType + strPre + code + "00" + "01" + FrameUtils.toHexPadded(codeHex.length() / 2, 2) + codeHex;

        String strLen = FrameUtils.toHexPadded(dataCmd.length() / 2 + 1, 2);

        String cmd = "AA55" + strLen + dataCmd + checksum(strLen + dataCmd);

        return cmd;
    }

    /**
     * Same layout as buildWifiPasswordCmd with the selector pair 00 00 and ssid in place of the
     * password.
     */
    public static String buildWifiSsidCmd(String deviceId, String code, String ssid) {
        String strType = "0Bffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        String codeHex = bytesToHex(ssid.getBytes());

        String dataCmd = strType + strPre + code + "00" + "00" + FrameUtils.toHexPadded(codeHex.length() / 2, 2) + codeHex;

        String strLen = FrameUtils.toHexPadded(dataCmd.length() / 2 + 1, 2);

        String cmd = "AA55" + strLen + dataCmd + checksum(strLen + dataCmd);

        return cmd;
    }

    /**
     * Builds a type 1E frame in which code comes before deviceId, the reverse of the other
     * builders, followed by the packed current time; deviceId is always included.
     */
    public static String buildOpenExtCmd(String deviceId, String code) {
        String str = "1Effcc";

        str += code + deviceId + currentTimeCode();

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * 返回SDK的版本文本
     */
    public static String getVersionInfo() {
        return "1.0";
    }

    /**
     * Looks up the key "ffcc" in codeMap and unboxes the stored Integer.
     */
    public static final int getFfccCode() {

        return (Integer) codeMap.get("ffcc");
    }

    /**
     * Builds a type 1F frame ordered deviceId, userId, code, then the packed current time; all
     * three strings are joined as raw hex with no length checks.
     */
    public static String buildCloseUserIdCmd(String deviceId, String code, String userId) {
        String str = "1Fffcc";

        str += deviceId + userId + code + currentTimeCode();

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }

    /**
     * Returns the byte at characters 4-6, right after the two-byte header, as an int; replies
     * shorter than eight characters give 0. Example: "55AA0B..." returns 11.
     */
    public static int parseDeviceCode(String result) {
        result = result.replace(" ", "");
        String code = "00";

        if (8 <= result.length())
            code = result.substring(4, 6);

        return Integer.parseInt(code, 16);
    }

    /**
     * Returns the first four characters, such as "55AA", or an empty string when the reply is
     * shorter than eight characters.
     */
    public static String parseHeaderCode(String result) {
        result = result.replace(" ", "");
        String header = "";

        if (8 <= result.length())
            header = result.substring(0, 4);

        return header;
    }

    /**
     * Returns characters 6-8 only when the reply starts with upper-case 55AA; otherwise, or when
     * shorter than eight characters, the result is empty.
     */
    public static String parseStatusByte(String result) {
        result = result.replace(" ", "");
        String header = "";

        if (8 <= result.length() && "55AA".equals(result.substring(0, 4)))
            header = result.substring(6, 8);

        return header;
    }

    /**
     * Writes msg at error level under the tag "Utils" only when Constants.DEBUGGABLE is true.
     */
    public static void printLog(String msg) {
        if (Constants.DEBUGGABLE) {
            Log.e("Utils", msg);
        }
    }

    /**
     * 转换为指定长度的大写十六进制字符串，过长时截取低位，过短时前面补0
     */
    public static String toHexPadded(int num, int length) {
        // Integer.toHexString treats num as unsigned, so -59 becomes "ffffffc5" and the cut below
        // yields "C5" for length 2.
        String str = Integer.toHexString(num);
        str = str.toUpperCase();
        int curLen = str.length();
        String tmpStr = null;
        // Too long keeps the last length digits, e.g. (0x1234, 2) gives "34"; too short is
        // left-padded with zeros, e.g. (5, 4) gives "0005".
        if (curLen > length) {
            tmpStr = str.substring(curLen - length, curLen);
        } else if (curLen == length) {
            tmpStr = str;
        } else {
            StringBuffer sb = new StringBuffer(str);
            for (int i = 0; i < length - curLen; i++) {
                sb.insert(0, '0');
            }

            return sb.toString();
        }

        return tmpStr;
    }

    // 将日期时间按 6/4/5/5/6/6 位打包成32位整数，输出8位十六进制
    private static String encodeDateTime(int year, int month, int day, int hour, int minute, int second) {

        // Years above 2000 become offsets; callers that already subtracted pass small values that
        // skip this branch.
        if (2000 < year) {
            year -= 2000;
        }

        int time = 0x00000000;
        // Each field is shifted into its bit range and masked, so an out-of-range value loses its
        // high bits instead of spilling into the next field; e.g. month 1 adds 0x00400000 and
        // second 59 adds 0x3B.
        time += (year << 26) & 0xfC000000;
        time += (month << 22) & 0x03C00000;
        time += (day << 17) & 0x003E0000;
        time += (hour << 12) & 0x0001F000;
        time += (minute << 6) & 0x00000FC0;
        time += (second) & 0x0000003F;

        // A year offset of 32 or more sets bit 31 and makes time negative, but toHexPadded still
        // prints the unsigned value in exactly eight digits.
        String strTime = FrameUtils.toHexPadded(time, 8);

        return strTime;
    }

    /**
     * Reads the device's local clock and packs it with the same bit layout as encodeDateTime; here
     * 2000 is always subtracted from the year.
     */
    private static String currentTimeCode() {
        Calendar curTime = Calendar.getInstance();

        int year = curTime.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH is zero-based, hence the +1 so January is stored as 1.
        int month = curTime.get(Calendar.MONTH) + 1;
        int day = curTime.get(Calendar.DAY_OF_MONTH);
        int hour = curTime.get(Calendar.HOUR_OF_DAY);
        int minute = curTime.get(Calendar.MINUTE);
        int second = curTime.get(Calendar.SECOND);

        int time = 0x00000000;
        time += (year << 26) & 0xfC000000;
        time += (month << 22) & 0x03C00000;
        time += (day << 17) & 0x003E0000;
        time += (hour << 12) & 0x0001F000;
        time += (minute << 6) & 0x00000FC0;
        time += (second) & 0x0000003F;

        String strTime = FrameUtils.toHexPadded(time, 8);

        return strTime;
    }

    /**
     * Returns prefix only when code is exactly eight characters, otherwise an empty string;
     * builders use it to decide whether the device id goes before the code.
     */
    private static String prefixIfEightChars(String prefix, String code) {
        if (code.length() != 8)
            return "";
        return prefix;
    }

    // 由设备信息、当前日期和15分钟时间段生成6位数字码
    public static String buildVisitPassword(String deviceId, String str, int leftMinute) {
        // The same eight-character rule as the command builders decides whether deviceId enters
        // the hashed text.
        String headStr = prefixIfEightChars(deviceId, str);

        Calendar curTime = Calendar.getInstance();

        int year = curTime.get(Calendar.YEAR) - 2000;
        int month = curTime.get(Calendar.MONTH) + 1;
        int day = curTime.get(Calendar.DAY_OF_MONTH);
        int hour = curTime.get(Calendar.HOUR_OF_DAY);
        int minute = curTime.get(Calendar.MINUTE);

        // Minutes since midnight plus leftMinute are cut into 15-minute slots, and anything past
        // 1440 is capped at slot 96. Example: 10:20 with leftMinute 30 gives 650 minutes and slot
        // 43.
        int curMin = (hour * 60) + minute + leftMinute;
        int timeSlot15 = curMin <= 1440 ? curMin / 15 : 1440 / 15;

        // The hashed text holds the date and the slot, so calls with the same inputs within one
        // slot yield the same code.
        String strCode = "ffcc" + headStr + str + toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2) + toHexPadded(timeSlot15, 2);

        // The text from HashUtils.hashHex is read as a base-16 int and reduced to its last four
        // decimal digits.
        int temp = Integer.parseInt(HashUtils.hashHex(strCode), 16) % 10000;

        String slot1 = "" + temp;
        while (slot1.length() < 4)
            slot1 = "0" + slot1;

        // Slot numbers run up to 96, so at most one zero is needed to make two digits.
        String slot2 = "" + timeSlot15;
        if (1 == slot2.length())
            slot2 = "0" + timeSlot15;

        char[] strInit = (slot1 + slot2).toCharArray();
        char[] strNew = new char[strInit.length];

        // The six digits are reordered to take positions 0, 4, 2, 3, 5, 1. Example: slot1 "1234"
        // and slot2 "43" give "123443", returned as "143432".
        if (strInit.length >= 6) {
            strNew[0] = strInit[0];
            strNew[1] = strInit[4];
            strNew[2] = strInit[2];
            strNew[3] = strInit[3];
            strNew[4] = strInit[5];
            strNew[5] = strInit[1];
        }

        return String.valueOf(strNew);
    }

    /**
     * Builds a type 24 frame with packIdx as one byte and dataHex appended raw after the optional
     * device id and code.
     */
    public static String buildDeleteKeyCmd(String deviceId, String code, int packIdx, String dataHex) {
        String strType = "24ffcc";
        String strPre = prefixIfEightChars(deviceId, code);

        String str = strType + strPre + code;

        str += FrameUtils.toHexPadded(packIdx, 2);

        str += dataHex;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String frame = "AA55" + strLen + str + checksum(strLen + str);
        return frame;
    }

    /**
     * Builds a type 27 frame listing entries, each the code text from codeList followed by the
     * eight-digit packed time of the Date at the same index of timeList.
     */
    public static String buildFlashAddKeyCmd(String deviceId, String code, int packIdx, List codeList, List timeList) {
        String strType = "27ffcc";

        // The entry count comes from codeList, so timeList needs at least as many items or get
        // throws IndexOutOfBoundsException; the count byte keeps only its low two hex digits.
        int distCount = codeList.size();

        String dataStr = "";
        for (int i = 0; i < distCount; i++) {
            Date time = (Date) timeList.get(i);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            // Calendar.DATE is the day of month, and MONTH is shifted by one to run from 1.
            String strTime = encodeDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

            dataStr = dataStr + (String) codeList.get(i) + strTime;
        }

        // deviceId is always included here, with no check on the code length.
        String str = strType + deviceId + code;

        str += toHexPadded(packIdx, 2) + toHexPadded(distCount, 2);

        str += dataStr;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String frame = "AA55" + strLen + str + checksum(strLen + str);
        return frame;
    }

    /**
     * Builds a type 23 frame with packIdx, then startHex and endHex as raw hex, then the given
     * date packed with the fixed time 23:59:59.
     */
    public static String buildAddKeyCmd(String deviceId, String code, int packIdx, String startHex, String endHex, int year, int month, int day) {
        String strType = "23ffcc";
        String strPre = prefixIfEightChars(deviceId, code);

        // Reducing the year here means encodeDateTime receives a value under 2000 and leaves it
        // unchanged.
        if (year > 2000)
            year -= 2000;

        String str = strType + strPre + code;

        str += FrameUtils.toHexPadded(packIdx, 2);

        str += startHex + endHex;

        String strTime = encodeDateTime(year, month, day, 23, 59, 59);

        str += strTime;

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String frame = "AA55" + strLen + str + checksum(strLen + str);
        return frame;
    }

    /**
     * Builds a type 16 frame, the same type byte as buildSetConfigCmd, but the device id is added
     * only for an eight-character code and the fields are major and minor of two bytes, power of
     * one byte and advertisementPeriod of two bytes.
     */
    public static String buildSetIbeaconCmd(String deviceId, String code, int major, int minor, int power, int advertisementPeriod) {
        String str = "16ffcc";

        String strPre = prefixIfEightChars(deviceId, code);

        // A negative power such as -59 is written in two's complement as C5 because toHexPadded
        // keeps the low digits.
        str += strPre + code + toHexPadded(major, 4) + toHexPadded(minor, 4) + toHexPadded(power, 2) + toHexPadded(advertisementPeriod, 4);

        String strLen = FrameUtils.toHexPadded(str.length() / 2 + 1, 2);
        String devFrame = "AA55" + strLen + str + checksum(strLen + str);
        return devFrame;
    }
}
