// Stand-in for the Visual Cafe URL helper, which no registry serves.
package symantec.itools.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class RelativeURL {
  /** Resolves a relative name against the working directory. */
  public static URL getURL(String name) throws MalformedURLException {
    return new File(name).toURI().toURL();
  }
}
