/*
 * Derives identifiers from arbitrary values by hashing their text as UTF-8 bytes. Each method
 * returns null for a null value or null text, maps an Object[] element by element into a new array
 * of the same length, recursing into nested arrays, and otherwise hashes D.s(value).
 */
package kd.isc.iscb.util.connector.s;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Base64;
import kd.isc.iscb.util.misc.Hash;

public class IDUtil
{
	/**
	 * The key is the MD5 of the text followed by the bostype bytes, Base64-encoded into a string.
	 */
	public static Object newBOSID(Object value, byte[] bostype)
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof Object[])
		{
			Object[] values = (Object[]) value;
			Object[] ids = new Object[values.length];
			for (int i = 0; i < values.length; i++)
			{
				ids[i] = newBOSID(values[i], bostype);
			}
			return ids;
		}
		String s = D.s(value);
		if (s == null)
		{
			return null;
		}
		byte[] hash = Hash.md5(s.getBytes(D.UTF_8));
		return compositeBOID(hash, bostype);
	}

	public static Object compositeBOID(byte[] hash, byte[] bostype)
	{
		// With the 16-byte MD5 and a 4-byte bostype the buffer is 20 bytes, hash first.
		byte[] tmp = new byte[hash.length + bostype.length];
		System.arraycopy(hash, 0, tmp, 0, hash.length);
		System.arraycopy(bostype, 0, tmp, hash.length, bostype.length);
		return new String(Base64.encode(tmp), D.UTF_8);
	}

	public static Object newIerpID(Object value)
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof Object[])
		{
			Object[] values = (Object[]) value;
			Object[] ids = new Object[values.length];
			for (int i = 0; i < values.length; i++)
			{
				ids[i] = newIerpID(values[i]);
			}
			return ids;
		}
		String s = D.s(value);
		if (s == null)
		{
			return null;
		}
		// The 64-bit hash goes through Math.abs before being returned as a long.
		return Math.abs(Hash.mur64(s.getBytes(D.UTF_8)));
	}

	public static Object newMd5I64(Object value)
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof Object[])
		{
			Object[] values = (Object[]) value;
			Object[] ids = new Object[values.length];
			for (int i = 0; i < values.length; i++)
			{
				ids[i] = newMd5I64(values[i]);
			}
			return ids;
		}
		String s = D.s(value);
		if (s == null)
		{
			return null;
		}
		return Hash.md5i64(s.getBytes(D.UTF_8));
	}
}
