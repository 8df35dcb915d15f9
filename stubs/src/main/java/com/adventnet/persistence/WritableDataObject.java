/* Stand-in for the host's persistence layer: a DataObject the project fills and saves. */
package com.adventnet.persistence;

public class WritableDataObject extends DataObject {
}
