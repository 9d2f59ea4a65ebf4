/*
 * Holds a dashcam's settings, parsed from a raw byte image and carried between Android components
 * as a Parcelable. setBytes reads fixed offsets from the device's image into the fields and then
 * calls displayConfigs. displayConfigs logs the fields and, from the firmware version text, writes
 * a model code into the shared MainProtocol.VER_CHECK and a resolution code into
 * MainProtocol.FHD_CHECK. The Parcel constructor, writeToParcel and update include uTimelapse and
 * uLDWS only while VER_CHECK equals 13. That shared value must therefore be the same when a parcel
 * is written and when it is read, or every later field shifts by one int. Field defaults apply
 * until setBytes, update or the Parcel constructor overwrites them.
 */
package com.beltatia.w350.setting;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.beltatia.w350.utils.Logger;
import com.beltatia.w350.utils.Utils;
import com.lanlevex.MainProtocol;

public class CNSConfig implements Parcelable {
	/**
	 * Model codes that displayConfigs stores in MainProtocol.VER_CHECK; the F100 branch stores the
	 * literal 13 instead, and every F100-only field is gated on that 13.
	 */
	public static final int VER_UNKNOWN = 0;
	public static final int VER_DEFAULT = 1;
	public static final int VER_R900_OLD = 2;
	public static final int VER_R900_EXTBAT = 3;
	public static final int VER_R910 = 4;
	public static final int VER_R750 = 5;
	public static final int VER_F100 = 6;

    /**
     * Resolution codes that displayConfigs stores in MainProtocol.FHD_CHECK, chosen by the first
     * of FF, FH or HH found in the firmware text; NONE (-1) is stored when none appears.
     */
    public static final int VIDEO_RESOLUTION_NONE = -1;
    public static final int VIDEO_RESOLUTION_FF = 1;
    public static final int VIDEO_RESOLUTION_FH = 2;
    public static final int VIDEO_RESOLUTION_HH = 3;

    int nRecordQuality = 0; //녹화 화질 (0-3) - 상, 중, 하, 2중
    int nRearMirror = 1;    //후후방 카메라 상하 좌우 (0-1) - 리버스, 노멀
    int nNormalImpactSensitivity = 5; //충격 감도 ( 1 - 5) - 충전 circle show
    int nVoiceVolume = 2;   //특정주파수 대역 , 안들려 (0-2) - 높음, 중간, 낮음
    int nMute = 1;          //음성녹화 (0-1) - On, Off
    int nLCDBrightness = 5; //화면 밝기 ( 1 - 7 ) - 숫자로 보여짐
    int nWhiteBalance = 0;  //화이트밸런스 ( 0-3 )  - 자동, 주광색, 주간, 실내
    int nContrast = 0;      //명암
    int nExposure = 3;      //노출 ( 1 - 6 ) - -3 ~ +3 : icon 로 표시됨
    int nSwitchScreen = 2;  //Screen off 시간 (0-2) - 30s, 1 min, 3 min
    int nTimeZone = 2;      //timezone = 0 :: US ==> 1:: HI ==> 2:: TI ==> 3:: Taipei ==> 4:: Canberr
    int nCrashEventAlarm = 0; //충돌 알람 (0-1) - Off, On
    int nParkingLowPower = 1; //Parking Mode ( 1 - 3 ) - 자동, 켜짐, 꺼짐
    int nParkImpactSensitivity = 5; //주차 충격 감도 ( 1 - 5 ) - 6 단 circle
    int nParkingOPTime = 0;     //녹화 시간 ( 0 - 3 ) - 30s, 1m, 2m 3m
    int nPartition = 2;         //파티션 ( 1 ~ 4 )
    int nVoiceGuide = 0;        //Voice guide : off, on // navigation
    /**
     * Fixed-length byte fields are filled by raw copies from the image. The Parcel constructor
     * reads into these same arrays, so their sizes must match the lengths the writer used.
     */
    byte[] bytProductName = new byte[16]; //제품명
    byte[] bytProductSerial = new byte[16];         //S/N
    byte[] byteProductFWVersion = new byte[20];     //H_V01.00.00.00] [S_V01.0.1] 자동
    int nVelocity = 0;  //속도 단위 : km/h or mi/h
	byte[] bytWiFiPassword = new byte[16];		    //WiFi password
    
    int uLanguage = 0;          //언어
    int uBitrate = 0;           //비트레이트
    int uLed = 0;               //LED 사용구분
    int uAdas = 0;
    int uTimelapse = 0;         //Time lapse ON, OFF
    int uExtBat = 1;            //External battery Indicator
    byte[] bytWiFiSsid = new byte[32];              //WiFi SSID
    /**
     * Read from offset 228 (156 + 72), right after the 32-byte SSID that ends at 227.
     */
    int uConvertGPSSpeed = 0;
    /**
     * Filled only for F100 firmware in setBytes, and only under VER_CHECK 13 in the parcel and
     * update paths; otherwise it keeps its earlier value, 0 on a new object.
     */
    int uLDWS = 0;
    /**
     * setBytes leaves this untouched; only the Parcel constructor fills it, and writeToParcel
     * passes it on.
     */
    byte[] bytBuffer = new byte[10*4];      //buffer for the future use
    /**
     * Read from offset 252 (156 + 96), the last 4 bytes of a 256-byte image.
     */
    int nCRC = 0;               //CRC

	/**
	 * Rebuilds instances through the Parcel constructor, which reads the fields in writeToParcel's
	 * order.
	 */
	public static final Parcelable.Creator<CNSConfig> CREATOR = new Parcelable.Creator<CNSConfig>() {
    	@Override
        public CNSConfig createFromParcel(Parcel in) {
    	     return new CNSConfig(in); 
    	}
    	@Override
        public CNSConfig[] newArray(int size) {
    	     return new CNSConfig[size];
    	}
	};

	/**
	 * Leaves every field at its declared default until setBytes or update runs.
	 */
	public CNSConfig() {
	}
	
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. The two gated reads follow the current MainProtocol.VER_CHECK, not
     * anything stored in the parcel.
     */
    public CNSConfig(Parcel in) {
    	
    	nRecordQuality = in.readInt();
    	nRearMirror = in.readInt();
    	nNormalImpactSensitivity = in.readInt();
    	nVoiceVolume = in.readInt();
        nMute = in.readInt();
        nLCDBrightness = in.readInt();
    	nWhiteBalance = in.readInt();
    	nContrast = in.readInt();
    	nExposure = in.readInt();
    	nSwitchScreen = in.readInt();
        nTimeZone = in.readInt();
        nCrashEventAlarm = in.readInt();
        nParkingLowPower = in.readInt();
        nParkImpactSensitivity = in.readInt();
        nParkingOPTime = in.readInt();
    	nPartition = in.readInt();
    	nVoiceGuide = in.readInt();
    	// readByteArray fills the existing array and expects the written length to equal its size.
    	in.readByteArray( bytProductName );
        in.readByteArray( bytProductSerial );
        in.readByteArray( byteProductFWVersion );
        nVelocity = in.readInt();
        in.readByteArray( bytWiFiPassword );
        in.readByteArray( bytWiFiSsid );
        uLanguage = in.readInt();
        uBitrate = in.readInt();
        uLed = in.readInt();
        uAdas = in.readInt();

		// 13 is the F100 value stored in MainProtocol.VER_CHECK
		if(MainProtocol.VER_CHECK == 13) {
			uTimelapse = in.readInt();
		}

		uExtBat = in.readInt();
        uConvertGPSSpeed=in.readInt();
			if(MainProtocol.VER_CHECK == 13){
				uLDWS = in.readInt();
			}

        in.readByteArray( bytBuffer );
        nCRC = in.readInt();
    }

    /**
     * Any nonzero nMute gives true, so the default 1 yields true and only 0 gives false.
     */
    public boolean getMute() {
        return nMute == 0 ? false : true;
    }
    
    /**
     * Decodes the device's settings image at fixed offsets, four bytes per int, then calls
     * displayConfigs. The image needs at least 256 bytes, since the CRC sits at offsets 252 to
     * 255; bytes 156 to 187 are not read here. Example: the firmware version occupies offsets 100
     * to 119, so nVelocity follows at 120 and the WiFi password at 124 to 139.
     */
    public void setBytes( byte[] bytes ) {
        Logger.d("start parsing... length = " + bytes.length);

        nRecordQuality = Utils.byteArrayToInt_Little(bytes, 0);
        nRearMirror = Utils.byteArrayToInt_Little(bytes, 4);
        nNormalImpactSensitivity = Utils.byteArrayToInt_Little(bytes, 8);
        nVoiceVolume = Utils.byteArrayToInt_Little(bytes, 12);
        nMute = Utils.byteArrayToInt_Little(bytes, 16);
        nLCDBrightness = Utils.byteArrayToInt_Little(bytes, 20);
        nWhiteBalance = Utils.byteArrayToInt_Little(bytes, 24);
        nContrast = Utils.byteArrayToInt_Little(bytes, 28);
        nExposure = Utils.byteArrayToInt_Little(bytes, 32);
        nSwitchScreen = Utils.byteArrayToInt_Little(bytes, 36);
        nTimeZone = Utils.byteArrayToInt_Little(bytes, 40);
        nCrashEventAlarm = Utils.byteArrayToInt_Little(bytes, 44);
        nParkingLowPower = Utils.byteArrayToInt_Little(bytes, 48);
        nParkImpactSensitivity = Utils.byteArrayToInt_Little(bytes, 52);
        nParkingOPTime = Utils.byteArrayToInt_Little(bytes, 56);
        nPartition = Utils.byteArrayToInt_Little(bytes, 60);
        nVoiceGuide = Utils.byteArrayToInt_Little(bytes, 64);
        // The copies are raw and untrimmed, so any trailing zero bytes stay in the arrays and
        // reach every String built from them.
        System.arraycopy(bytes, 68, bytProductName, 0, 16);
        System.arraycopy(bytes, 84, bytProductSerial, 0, 16);
        System.arraycopy(bytes, 100, byteProductFWVersion, 0, 20);
        nVelocity = Utils.byteArrayToInt_Little(bytes, 120);
        System.arraycopy(bytes, 124, bytWiFiPassword, 0, 16);
        uLanguage = Utils.byteArrayToInt_Little(bytes, 140);
        uBitrate = Utils.byteArrayToInt_Little(bytes, 144);
        uLed = Utils.byteArrayToInt_Little(bytes, 148);
        uAdas = Utils.byteArrayToInt_Little(bytes, 152);

		// VER_CHECK still holds the previous image's model until displayConfigs runs at the end, so
		// the F100 fields follow this image's firmware string, as displayConfigs reads it.
		String txtVersion = new String(byteProductFWVersion, 0, byteProductFWVersion.length);
		// Only the exact substrings F100 or f100 count. When neither appears, uTimelapse and uLDWS
		// keep their previous values.
		boolean bF100 = txtVersion.contains("F100") || txtVersion.contains("f100");
		if(bF100) {
			// Offset 188 is 156 + 32.
			uTimelapse = Utils.byteArrayToInt_Little(bytes, 156 + 32);
        }

		// uExtBat is read for every model, at offset 192 (156 + 36). The 32-byte SSID follows at
		// 196 to 227.
		uExtBat = Utils.byteArrayToInt_Little(bytes, 156 + 36);
        System.arraycopy(bytes, 156+40, bytWiFiSsid, 0, 32);
        uConvertGPSSpeed=Utils.byteArrayToInt_Little(bytes, 156 + 72);
			if(bF100){
				uLDWS=Utils.byteArrayToInt_Little(bytes, 156+76);
			}
        nCRC = Utils.byteArrayToInt_Little(bytes, 156 + 96);

        Log.e("ActivityAppInfo", "ActivityAdas getAppVersion ");


        Log.e("CNSConfig", "CNSConfig this.uLDWS bytes: " + bytes);
        // Logs 256, the image length that the offsets above cover.
        Logger.d("end parsing... index = " + ( 96 + 160 ));

        Log.e("end parsing", "end parsing.........");

        // Runs after every field is filled, so the model code it derives comes from the firmware
        // string just copied.
        displayConfigs();
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }
     
    @Override
    public void writeToParcel(Parcel out, int flags) {

    	out.writeInt( nRecordQuality );
        out.writeInt( nRearMirror );
        out.writeInt( nNormalImpactSensitivity );
        out.writeInt( nVoiceVolume );
        out.writeInt( nMute );
        out.writeInt( nLCDBrightness );
        out.writeInt( nWhiteBalance );
        out.writeInt( nContrast );
        out.writeInt( nExposure );
        out.writeInt( nSwitchScreen );
        out.writeInt( nTimeZone );
        out.writeInt( nCrashEventAlarm );
        out.writeInt( nParkingLowPower );
        out.writeInt( nParkImpactSensitivity );
        out.writeInt( nParkingOPTime );
        out.writeInt( nPartition );
        out.writeInt( nVoiceGuide );
        out.writeByteArray( bytProductName );
        out.writeByteArray( bytProductSerial );
        out.writeByteArray( byteProductFWVersion );
        out.writeInt( nVelocity );
        out.writeByteArray( bytWiFiPassword );
        out.writeByteArray( bytWiFiSsid );
        out.writeInt( uLanguage );
        out.writeInt( uBitrate );
        out.writeInt( uLed );
        out.writeInt( uAdas );

		if(MainProtocol.VER_CHECK == 13) {
			out.writeInt( uTimelapse );
		}

		out.writeInt( uExtBat );
		out.writeInt( uConvertGPSSpeed );
			if(MainProtocol.VER_CHECK == 13) {
				out.writeInt( uLDWS );
			}

        out.writeByteArray( bytBuffer );
        out.writeInt( nCRC );
    }

	/**
	 * Copies only the int settings from con; product name, serial, firmware version, WiFi
	 * password, SSID, buffer and CRC stay as they were. uTimelapse and uLDWS are copied only while
	 * VER_CHECK is 13.
	 */
	public void update(CNSConfig con) {
		this.nRecordQuality = con.nRecordQuality;
		this.nRearMirror = con.nRearMirror;
		this.nNormalImpactSensitivity = con.nNormalImpactSensitivity;
		this.nVoiceVolume = con.nVoiceVolume;
		this.nMute = con.nMute;
		this.nLCDBrightness = con.nLCDBrightness;
		this.nWhiteBalance = con.nWhiteBalance;
		this.nContrast = con.nContrast;
		this.nExposure = con.nExposure;
		this.nSwitchScreen = con.nSwitchScreen;
		this.nTimeZone = con.nTimeZone;
		this.nCrashEventAlarm = con.nCrashEventAlarm;
		this.nParkingLowPower = con.nParkingLowPower;
		this.nParkImpactSensitivity = con.nParkImpactSensitivity;
		this.nParkingOPTime = con.nParkingOPTime;
		this.nPartition = con.nPartition;
		this.nVoiceGuide = con.nVoiceGuide;
		this.nVelocity = con.nVelocity;
		this.uLanguage = con.uLanguage;
		this.uBitrate = con.uBitrate;
		this.uLed = con.uLed;
		this.uAdas = con.uAdas;

		if(MainProtocol.VER_CHECK == 13) {
			this.uTimelapse = con.uTimelapse;
		}

		this.uExtBat = con.uExtBat;
		this.uConvertGPSSpeed = con.uConvertGPSSpeed;
			if(MainProtocol.VER_CHECK == 13) {
				this.uLDWS = con.uLDWS;
			}
	}

    /**
     * Logs the settings and, as a side effect, overwrites MainProtocol.VER_CHECK and
     * MainProtocol.FHD_CHECK from the firmware version text. Anything reading those shared values,
     * including this class's parcel and update paths, sees the result of the latest call.
     */
    public void displayConfigs() {
		String txtVersion;
        Logger.i("******************** BlackBox Config ********************");
        Logger.i("Record Quality = " + nRecordQuality);
        Logger.i("Rear Mirror = " + nRearMirror);
        Logger.i("Normal Impact Sensitivity = " + nNormalImpactSensitivity);
        Logger.i("Voice Volume = " + nVoiceVolume);
        Logger.i("Mute = " + nMute);
        Logger.i("LCD Brightness = " + nLCDBrightness);
        Logger.i("White Balance = " + nWhiteBalance);
        Logger.i("Contrast = " + nContrast);
        Logger.i("Exposure = " + nExposure);
        Logger.i("Switch Screen(Screen Off Time) = " + nSwitchScreen);
        Logger.i("Time Zone = " + nTimeZone);
        Logger.i("Crash Event Alarm = " + nCrashEventAlarm);
        Logger.i("Parking Low Power = " + nParkingLowPower);
        Logger.i("Park Impact Sensitivity = " + nParkImpactSensitivity);
        Logger.i("Parking OPTime = " + nParkingOPTime);
        Logger.i("Partition = " + nPartition);
        Logger.i("Voice Guide = " + nVoiceGuide);
        Logger.i("Product Name = " + new String(bytProductName, 0, bytProductName.length));
        Logger.i("Serial Numbar = " + new String(bytProductSerial, 0, bytProductSerial.length));
        Logger.e("Firmware Version = " + new String(byteProductFWVersion, 0, byteProductFWVersion.length));
    	txtVersion= new String (byteProductFWVersion, 0, byteProductFWVersion.length);
		Logger.i("txt1 = " + txtVersion);
    	// Detect the device model and firmware generation from the version string
    	if(txtVersion.contains("R900") || txtVersion.contains("r900")) {
    		// V1.0.0 to V1.0.6 in either case map to VER_DEFAULT, and V1.0.7 to V1.0.9 or V1.1. to
    		// V1.3. map to VER_R900_EXTBAT. Any other R900 version gives VER_UNKNOWN.
    		if(txtVersion.contains("V1.0.0") || txtVersion.contains("V1.0.1") || txtVersion.contains("V1.0.2")
            		|| txtVersion.contains("V1.0.3") || txtVersion.contains("V1.0.4") || txtVersion.contains("V1.0.5") || txtVersion.contains("V1.0.6")
					|| txtVersion.contains("v1.0.0") || txtVersion.contains("v1.0.1") || txtVersion.contains("v1.0.2")
					|| txtVersion.contains("v1.0.3") || txtVersion.contains("v1.0.4") || txtVersion.contains("v1.0.5") || txtVersion.contains("v1.0.6")) {
        			Logger.i("버전 333333");
					MainProtocol.VER_CHECK = VER_DEFAULT;
            }
            else if(txtVersion.contains("V1.0.7") || txtVersion.contains("V1.0.8") || txtVersion.contains("V1.0.9")
            		|| txtVersion.contains("V1.1.") || txtVersion.contains("V1.2.") || txtVersion.contains("V1.3.")
					|| txtVersion.contains("v1.0.7") || txtVersion.contains("v1.0.8") || txtVersion.contains("v1.0.9")
					|| txtVersion.contains("v1.1.") || txtVersion.contains("v1.2.") || txtVersion.contains("v1.3.")) {
        			Logger.i("버전 1222222");
					MainProtocol.VER_CHECK = VER_R900_EXTBAT;

            } else {
        			Logger.i("버전 111111");
					MainProtocol.VER_CHECK = VER_UNKNOWN;
            }
        } else if(txtVersion.contains("R910") || txtVersion.contains("r910")) {
			Logger.e("===NTI R910");
			MainProtocol.VER_CHECK = VER_R910;
        } else if(txtVersion.contains("R750W") || txtVersion.contains("r750w")) {
			Logger.e("===NTI R750");
			MainProtocol.VER_CHECK = VER_R750;
		} else if(txtVersion.contains("F100") || txtVersion.contains("f100")) {
			Logger.e("===NTI F100");
			// Stores 13, the value every gated uTimelapse and uLDWS path tests for.
			MainProtocol.VER_CHECK = 13;
        }

        // The checks run in this order, so text containing both FF and FH yields FF. This runs for
        // every model, including one with no recognised name.
        if (txtVersion.contains("FF")) {
			MainProtocol.FHD_CHECK = VIDEO_RESOLUTION_FF;
            }else if (txtVersion.contains("FH")) {
			MainProtocol.FHD_CHECK = VIDEO_RESOLUTION_FH;
            }else if (txtVersion.contains("HH")) {
			MainProtocol.FHD_CHECK = VIDEO_RESOLUTION_HH;
            }else {
			MainProtocol.FHD_CHECK = VIDEO_RESOLUTION_NONE;
            }


        
        Logger.i("Velocity = " + nVelocity);
        Logger.i("Language = " + uLanguage);
        Logger.i("Bitrate = " + uBitrate);
        Logger.i("Led = " + uLed);
        Logger.i("Adas = " + uAdas);
        Logger.i("uExtBat = " + uExtBat);
		// Tests VER_CHECK as it stands now: 13 either because it was just set from an F100 string,
		// or because it was left over when no model name matched.
		if(MainProtocol.VER_CHECK == 13) {
			Logger.i("Timelapse = " + uTimelapse);
        }
        Logger.i("*********************************************************");
    }
}
