/*
 * An empty subclass of GenericData that adds no fields or behaviour.
 */
package apiclient;

import com.google.api.client.util.GenericData;

public class ClientHelper extends GenericData {
}
