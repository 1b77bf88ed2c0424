/*
 * Keeps a static string table of properties read from a bundled resource and offers lookups with
 * fallbacks, integer parsing, splitting and substring replacement. loadProperties reads "key:
 * value" records into the shared properties table, and the getters and check methods read them
 * back, so it must run before anything that expects loaded entries. The check methods compare
 * application descriptor attributes and system properties with table entries decoded by hexToBytes
 * under an XOR key. They write integer results into a caller-supplied Hashtable and return a value
 * from ScreenRenderer.randomValue, negated in some outcomes.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class AppProperties
{
    /**
     * In binary mode one readUTF record is one line, and end of stream surfaces as EOFException
     * for the caller to catch. In text mode bytes are gathered up to '\r' and one more byte (the
     * '\n' of a CRLF pair) is skipped; each byte becomes one char, so multi-byte text is not
     * decoded. Any exception, end of stream included, just stops reading. A result of null then
     * ends the caller's loop, and an empty line returns null too, so reading stops there.
     */
    private static String readLine( DataInputStream input, boolean isBin ) throws IOException
    {
        if ( isBin )
        {
            return input.readUTF(); // binary
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            byte     b;
            try
            {
                while ( ( b = input.readByte() ) != '\r' )
                {
                    buffer.append( (char)b );
                }
                input.readByte();
            }
            catch ( Exception exception)
            {

            }
            return buffer.length() > 0 ? buffer.toString() : null;
        }
    }

  /**
   * Shared by every caller; filled by loadProperties and setProperty, read by the getters and by
   * the check methods.
   */
  public static Hashtable properties = new Hashtable();
  /**
   * A later duplicate key replaces the earlier value in the shared table.
   */
  public static void loadProperties(String propertiesFileName, boolean unused) throws IOException
  {
    // The resource path is resolved through the class of GameMidlet.instance, so that instance
    // must exist before loading.
    InputStream resourceStream = GameMidlet.instance.getClass().getResourceAsStream(propertiesFileName);
    DataInputStream propertiesInputStream = new DataInputStream(resourceStream);
    try
    {
      String propertyLine;
      // Binary records end with readUTF throwing EOFException, which the catch below turns into a
      // normal finish.
      while ((propertyLine = readLine(propertiesInputStream, true)) != null)
      {
        int colonIndex = propertyLine.indexOf(':');
        if (colonIndex > -1)
        {
          String key = propertyLine.substring(0, colonIndex);
          // The value starts two characters after the colon, skipping the colon and one separator,
          // e.g. "speed: 5" gives key "speed" and value "5".
          String value = propertyLine.substring(colonIndex + 2, propertyLine.length());
          properties.put(key, value);
        }
      }
    }
    catch (EOFException eofException)
    {
    }
    // The stream is closed, a collection is requested and the thread pauses 500 ms before
    // returning.
    propertiesInputStream.close();
    System.gc();
    GameLoop.sleepMillis(500L);
  }
  
  public static final void setProperty(String key, String value)
  {
    properties.put(key, value);
  }
  
  public static final String getProperty(String key)
  {
    // Falls back to the key itself, so a missing "title" entry returns the text "title".
    return getPropertyOrDefault(key, key);
  }
  
  public static final String getPropertyOrDefault(String key, String defaultValue)
  {
    String str;
    if ((str = (String)properties.get(key)) == null)
    {
      System.out.println("Property not found: " + key);
      return defaultValue;
    }
    return str;
  }
  
  /**
   * A missing key is logged and returns defaultValue; a value that fails to parse returns
   * defaultValue without logging.
   */
  public static final int getIntProperty(String key, int defaultValue)
  {
    String str;
    if ((str = (String)properties.get(key)) != null) {
      try
      {
        defaultValue = Integer.parseInt(str);
      }
      catch (Exception exception) {}
    } else {
      System.out.println("Property not found: " + key);
    }
    return defaultValue;
  }
  
  /**
   * First counts separators to size the array, then peels pieces off the right end. split("a/b/c",
   * '/'): 3 slots; vec[2]="c", text "a/b"; vec[1]="b", text "a"; vec[0]="a". Empty pieces are
   * kept, so "a//" gives {"a","",""}, and text without the separator gives a one-element array.
   */
  public static final String[] split(String text, char separator)
  {
    int res = 1;
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) == separator) {
        res++;
      }
    }
    String[] vec = new String[res];
    while (--res > 0)
    {
      vec[res] = text.substring(text.lastIndexOf(separator) + 1);
      text = text.substring(0, text.lastIndexOf(separator));
    }
    vec[0] = text;
    return vec;
  }
  
  static int checkJadProperty(MIDlet midlet, Hashtable table, String key, int xor)
  {
    // The random value is the result when a property is found; its negation marks the not-found
    // case.
    int err = ScreenRenderer.randomValue();
    try
    {
      String errName = new String(ScreenRenderer.keyBytes8);
      String errValue = midlet.getAppProperty(errName);
      String prop = midlet.getAppProperty(key);
      // Lookup order is the application descriptor, then system properties, then the text resource
      // at ScreenRenderer.manifestPath.
      if (prop == null) {
        prop = System.getProperty(key);
      }
      if (prop == null)
      {
        InputStream resourceStream = GameMidlet.appClass.getResourceAsStream(new String(ScreenRenderer.manifestPath));
        DataInputStream dataStream = new DataInputStream(resourceStream);
        try
        {
          String line;
          // Lines of the resource are CRLF text read until the first "key: value" line whose key
          // matches exactly.
          while ((line = readLine(dataStream, false)) != null)
          {
            int colonIndex;
            if ((colonIndex = line.indexOf(':')) > -1)
            {
              String lineKey;
              if ((lineKey = line.substring(0, colonIndex)).equals(key))
              {
                prop = line.substring(colonIndex + 2, line.length());
                break;
              }
            }
          }
        }
        catch (EOFException eofException) {}
        dataStream.close();
      }
      // When no source has the key, the negated value is recorded under the name built from
      // keyBytes8 and returned.
      if (prop == null)
      {
        err = -err;
        table.put(errName, "" + err);
        return err;
      }
      if (prop != null)
      {
        return err;
      }
      byte[] b = hexToBytes(prop, xor, false);
      int jadTime = errValue == null ? -1 : Integer.parseInt(errValue);
      int oldJadTime = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
      String emptyValue = new String();
      if ((Math.abs(jadTime - oldJadTime) >= 3) || (Math.abs((jadTime >> 2) - (oldJadTime >> 2)) >= 2))
      {

      }else
      {
          err = -ScreenRenderer.randomValue();
          table.put(errName, "" + err);
      }

      String propName2 = new String(ScreenRenderer.keyBytes10);
      String prop2 = midlet.getAppProperty(propName2);
      if (prop2.equals(emptyValue))
      {
       table.put(propName2, emptyValue);
      }else
      {
          String b2="";
          for (int x=prop2.length()-1;x>=0;--x)
          {
              b2+=prop2.charAt(x);
          }
          if(prop2.equals(b2))
          {
              err-=err-(4554+128)-(Integer.parseInt(prop2)>>8);
              table.put(b2, "" + err);
          }
      }
    }
    catch (Exception exception) {}
    // Any exception in the checks is swallowed, and err is returned as it stands at that point.
    return err;
  }

  
  /**
   * With no table entry for prop, the negated random value is stored under the keyBytes9 name.
   * Otherwise the entry is hex-decoded with xor and compared with the vendor attribute.
   */
  static int checkVendorProperty(MIDlet midlet, Hashtable table, String prop, int xor)
  {
      int num = ScreenRenderer.randomValue();
      String str1 = (String)properties.get(prop);
      if (str1 == null)
      {
        int k = -num;
        table.put(new String(ScreenRenderer.keyBytes9),
          "" + k);
        num = k;
      }
      else
      {
        try
        {
          String vendorKey = new String(ScreenRenderer.keyBytes9);
          String vendorValue = midlet.getAppProperty(vendorKey);
          String str2 = new String(hexToBytes(str1, xor, false));
          boolean bool = false;
          bool = str2.equals(new String(ScreenRenderer.keyBytes11));
          // A decoded entry equal to the keyBytes11 text returns the random value without storing
          // anything.
          if (bool) {
            return num;
          }
          // After either prefix is stripped, the part before the first '/' is searched for each
          // '$'-separated pattern; any hit sets bool.
          if ((vendorValue.startsWith(new String(ScreenRenderer.keyBytes12))) || (vendorValue.startsWith(new String(ScreenRenderer.keyBytes13))))
          {
            if (vendorValue.startsWith(new String(ScreenRenderer.keyBytes12))) {
              vendorValue = vendorValue.substring(ScreenRenderer.keyBytes12.length);
            }
            if (vendorValue.startsWith(new String(ScreenRenderer.keyBytes13))) {
              vendorValue = vendorValue.substring(ScreenRenderer.keyBytes13.length);
            }
            String[] valueParts = split(vendorValue, '/');
            String[] patterns = split(str2, '$');
            for (int n = 0; n < patterns.length; n++) {
              if (valueParts[0].indexOf(patterns[n]) >= 0) {
                bool = true;
              }
            }
          }

          // Each vendor value char is ANDed with vendorKey chars, cycling through the key.
          // Positions whose AND has a zero low byte are counted.
          byte[] xx = new byte[vendorValue.length()];
          int secsErrCount = 0;

          int i1 = 0;
          for (int i = 0; i < xx.length; i++)
          {
            if (i1 >= vendorKey.length()) {
              i1 = 0;
            }
            xx[i] = (byte)(vendorKey.charAt(i1) & vendorValue.charAt(i));
            if (xx[i] == 0) {
              secsErrCount++;
            }
            i1++;
          }
          if (bool)
          {
            // With a match the result is -(count * key length) - num, e.g. count 2, key length 5,
            // num 7 gives -17.
            int penalty = secsErrCount * vendorKey.length();
            num = -penalty - num;
          }
          table.put(vendorKey, "" + num);
        }catch (Exception exception) {}
      }
      return num;
   }
  
  /**
   * '0'..'9' map to 0..9, and both 'A'..'Z' and 'a'..'z' map from 10 upward, e.g. 'f' and 'F' give
   * 15; any other character gives 0.
   */
  private static int hexDigitValue(int c)
  {
    if ((c >= 48) && (c <= 57)) {
      return c - 48;
    }
    if ((c >= 65) && (c <= 90)) {
      return c - 65 + 10;
    }
    if ((c >= 97) && (c <= 122)) {
      return c - 97 + 10;
    }
    return 0;
  }
  
  /**
   * Compares the hex-decoded table entry for key with the descriptor attribute named by keyBytes1,
   * then with the one named by keyBytes3. A match on the second attribute stores the negated
   * value.
   */
  static int checkVersionProperty(MIDlet midlet, Hashtable table, String key, int xor)
  {
    int err = ScreenRenderer.randomValue();
    String jadMidLetVer = null;
    try
    {
      String errName = new String(ScreenRenderer.keyBytes1);
      String errValue = midlet.getAppProperty(errName);
      jadMidLetVer = (String)properties.get(key);
      String midLetVer = new String(hexToBytes(jadMidLetVer, xor, false));
      
      if (!errValue.equals(midLetVer))
      {
          errValue = midlet.getAppProperty(new String(ScreenRenderer.keyBytes3));
          
          if(errValue.equals(midLetVer))
          {
              table.put(errName, "" + (-err));
          }
      }
      else
      {
        table.put(errName, "" + err);

        // Each later put replaces the earlier one, so the entry left under errName comes from the
        // keyBytes10 comparison: "1.0" or "2.0".
        errValue = midlet.getAppProperty(new String(ScreenRenderer.keyBytes7));
        if ( errValue.equals("1.1"))
        {
            table.put(errName, "1.1");
        }
        else
        {
            table.put(errName, "1.0");
        }

        errValue = midlet.getAppProperty(new String(ScreenRenderer.keyBytes10));
        if ( errValue.equals("1.0"))
        {
            table.put(errName, "1.0");
        }
        else
        {
            table.put(errName, "2.0");
        }
      }
    }
    catch (Exception exception)
    {
      // A missing table entry makes hexToBytes fail; that case is recorded as the negated value
      // under the keyBytes1 name.
      if (jadMidLetVer == null)
      {
        int k = -err;
        table.put(new String(ScreenRenderer.keyBytes1), "" + k);
        err = k;
      }
    }
    return err;
  }
  
  static int checkHostProperty(MIDlet midlet, Hashtable table, String key, int xor)
  {
    int err = ScreenRenderer.randomValue();
    String hosty = null;
    try
    {
        // The system property named by keyBytes4 is used first, with the descriptor attribute
        // named by keyBytes5 as fallback.
        String referrer = System.getProperty(new String(ScreenRenderer.keyBytes4));

        String referrer2 = midlet.getAppProperty(new String(ScreenRenderer.keyBytes5));
        if (referrer == null) {
          referrer = referrer2;
        }
        hosty = (String)properties.get(key);
        // When the table holds an entry for key, the random value is returned without storing
        // anything.
        if (hosty != null)
        {
          return err;
        }
        String hosts = new String(hexToBytes(hosty, xor, false));
        
          String[] domains = split(hosts, '@');
          boolean match = false;
          for (int x = 0; x < domains.length - 1; x++) {
            if (referrer.startsWith(domains[x]))
            {
              match = true;
              break;
            }
          }
          if (!match) {
            for (int x = 0; x < domains.length; x++)
            {
              String domain = domains[x];
              if (domain.equals(referrer))
              {
                match = true;
                break;
              }
            }
          }
          if (match)
          {
            if (match) {
              err = -err;
            }
            table.put(new String(ScreenRenderer.keyBytes4), "" + err);
          }
          if (referrer.equals(midlet.getAppProperty(new String(ScreenRenderer.keyBytes2))))
          {
            return ScreenRenderer.randomValue();
          }
        
        table.put(referrer2, "" + err);
    }catch (Exception exception)
    {
      // A missing table entry leads here, recording the negated value under the keyBytes4 name.
      if (hosty == null)
      {
        int k = -err;
        table.put(new String(ScreenRenderer.keyBytes4), "" + k);
        err = k;
      }
    }
    return err;
  }

  /**
   * Every two hex characters form one byte, XORed with xor; only the low 8 bits of xor matter
   * after the cast. With withLength, a two-byte big-endian count comes first, e.g. "4142", xor 0
   * gives {0,2,0x41,0x42}. The input is expected to have even length, because the second digit of
   * each pair is read at i1 + 1.
   */
  static byte[] hexToBytes(String hex, int xor, boolean withLength)
  {
    int j = hex.length() >> 1;
    int k = withLength ? 2 : 0;
    byte[] bytes = new byte[j + k];
    if (withLength)
    {
      bytes[0] = ((byte)(j >> 8 & 0xFF));
      bytes[1] = ((byte)j);
    }
    int i1 = 0;
    for (int n = k; i1 < hex.length(); n++)
    {
      bytes[n] = ((byte)(((hexDigitValue(hex.charAt(i1)) << 4) & 0xF0 | hexDigitValue(hex.charAt(i1 + 1)) & 0xF) ^ xor));
      i1 += 2;
    }
    return bytes;
  }
  
  /**
   * The search resumes after the inserted text, so replacements are not rescanned:
   * replaceAll("aa","a","aa") yields "aaaa", not an endless loop. An empty from returns an
   * unchanged copy.
   */
  public static String replaceAll(String target, String from, String to)
  {
    String result = new String(target);
    try
    {
      int index;
      int start = 0;
      while (from.length() > 0 && (index = result.indexOf(from, start)) >= 0) {
        result = result.substring(0, index) + to + result.substring(index + from.length());
        start = index + to.length();
      }
    }
    catch (Exception exception) {}
    return result;
  }
}
