import java.io.UnsupportedEncodingException;

/**
 * Turns the bytes of a GB2312 book into text: one byte for an ASCII character, two for a Chinese
 * one. The decoding is the platform's own GB2312 encoding.
 */
public class HGB2312
{
	public String gb2utf8(byte[] buf) throws UnsupportedEncodingException
	{
		return new String(buf, "GB2312");
	}
}
