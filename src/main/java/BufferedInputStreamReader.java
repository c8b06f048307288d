import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads characters of a stream in a given encoding, a range at a time.
 */
public class BufferedInputStreamReader extends InputStreamReader
{
	public BufferedInputStreamReader(InputStream in, String encoding) throws UnsupportedEncodingException
	{
		super(in, encoding);
	}

	/**
	 * Returns the characters from sPos up to ePos, counted from where the stream stands; fewer at
	 * its end.
	 */
	public String readText(int sPos, int ePos) throws IOException
	{
		skip(sPos);
		StringBuffer text = new StringBuffer();
		int c;
		while (text.length() < ePos - sPos && (c = read()) != -1)
		{
			text.append((char) c);
		}
		return text.toString();
	}
}
