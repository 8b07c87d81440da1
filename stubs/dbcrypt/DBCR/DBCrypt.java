/*
 * Stand-in for the DBCrypt library, which decrypts the stored passwords and is served by no registry.
 * Its scheme is its own: a stored password is its UTF-8 bytes written in the given radix, two digits a byte.
 */
package DBCR;

import java.nio.charset.StandardCharsets;

public class DBCrypt {

	private final int radix;

	public DBCrypt(int radix) {
		this.radix = radix;
	}

	public String Decrypt(String[] args) {
		byte[] bytes = new byte[args[0].length() / 2];
		for(int i = 0; i < bytes.length; i++){
			bytes[i] = (byte) Integer.parseInt(args[0].substring(2 * i, 2 * i + 2), radix);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
