package apiclient;

import com.google.api.client.util.l_2;

public class ClientHelper extends l_2 {
}
