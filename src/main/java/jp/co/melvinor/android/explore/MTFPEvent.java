/*
 * Holds one event for the engine: a name and a fixed-length array of typed int or string
 * parameters, filled by index after construction.
 */
package jp.co.melvinor.android.explore;

//------------------------------------------------------------------------------
// エンジンへ通知するイベント. エンジンは name と parameters を読む.
//------------------------------------------------------------------------------
public class MTFPEvent {
	/**
	 * The parameter classes are inner, not static, so creating one needs an enclosing event, as in
	 * event.new IntParameter(5).
	 */
	public abstract class Parameter {
	}
	public class IntParameter extends Parameter {
		public final int value;
		public IntParameter(int value) {
			this.value = value;
		}
	}
	public class StringParameter extends Parameter {
		public final String value;
		public StringParameter(String value) {
			this.value = value;
		}
	}

	public final String name;
	public final Parameter[] parameters;

	public MTFPEvent(String name, int parameterCount) {
		this.name = name;
		// The length is fixed here. An index outside 0..parameterCount-1 throws
		// ArrayIndexOutOfBoundsException, and slots never set stay null.
		this.parameters = new Parameter[parameterCount];
	}

	// parameter may be null.
	public void setParameter(int index, Parameter parameter) {
		parameters[index] = parameter;
	}
}
