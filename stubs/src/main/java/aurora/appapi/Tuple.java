// Stand-in for the Aurora stream engine's client API, which no registry serves: a tuple that a Sender carries.
package aurora.appapi;

import java.io.Serializable;

public class Tuple implements Serializable {
}
