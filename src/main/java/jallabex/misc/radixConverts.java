/*
 * Converts between bytes, ints and lowercase hex text, masking byte inputs to their low eight bits
 * so they read as 0 to 255.
 */
package jallabex.misc;

public class radixConverts {
	
	
	public static String toHexString(int signedByte){
		if(signedByte<16){
			return "0" + Integer.toHexString(signedByte);
		}else{
			return Integer.toHexString(signedByte);
		}
	}
	
	
	public static String toHexString(byte signedByte){
			return toHexString(signedByte & 0xff);
	}
	
	public static byte toUByte(int signedByte){
			return (byte) (signedByte & 0xff);
	}
	
	public static byte toUByte(byte signedByte){
			return (byte) (signedByte & 0xff);
	}
	
	public static byte toUByte(String hex){
		int value=0;
		for(int i=0; i<hex.length() ; i++){
			// Digits are read right to left, each shifted four more bits: "1f" gives 15 + (1 << 4)
			// = 31.
			value+=(Character.digit(hex.charAt(hex.length()-1-i), 16)<<(4*i));
		}
		return toUByte(value);
	}
	
}
