// Stand-in of the native engine's side of MTFPJNI: it keeps each event it is notified of, one line
// each, as "name[parameter, ...]".
package stubs.host;

import jp.co.melvinor.android.explore.MTFPEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "jp.co.melvinor.android.explore.MTFPJNI")
public class ShadowMTFPJNI {
	public static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	@Implementation
	protected static void notifyEvent(MTFPEvent event) {
		List<Object> values = new ArrayList<>();
		for (MTFPEvent.Parameter p : event.parameters) {
			values.add(p instanceof MTFPEvent.IntParameter ? (Object) ((MTFPEvent.IntParameter) p).value
					: p instanceof MTFPEvent.StringParameter ? ((MTFPEvent.StringParameter) p).value : null);
		}
		events.add(event.name + values);
	}
}
