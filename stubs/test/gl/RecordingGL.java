// Stand-in for the device's OpenGL ES 1.x context (GL10 and GL11), for tests only: GLSurfaceView
// never gets a surface under Robolectric, so tests hand this to the renderer as the GL thread would.
// It records each call as "name(arg, ...)", hands out fresh names for glGenTextures and
// glGenBuffers, and answers glIsBuffer for the buffers it handed out.
package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Records each GL call as text; apart from generated names and glIsBuffer, every non-void call
 * returns false, 0 or null, so glGetError never reports an error.
 */
public class RecordingGL implements InvocationHandler {
    private static int nextName = 1;

    public final List<String> calls = new ArrayList<String>();
    public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] { GL10.class, GL11.class }, this);
    private final Set<Integer> buffers = new HashSet<Integer>();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? hashCode() : "RecordingGL";
        }
        if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
            int[] names = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                names[(Integer) args[2] + i] = nextName;
                if (name.equals("glGenBuffers")) {
                    buffers.add(nextName);
                }
                nextName++;
            }
        }
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(describe(args[i]));
        }
        calls.add(call.append(')').toString());
        // True from glGenBuffers onward, even unbound or deleted; real GL answers true only
        // between binding and deletion.
        if (name.equals("glIsBuffer")) {
            return buffers.contains(args[0]);
        }
        Class<?> type = method.getReturnType();
        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
    }

    private static String describe(Object arg) {
        if (arg instanceof int[]) {
            return Arrays.toString((int[]) arg);
        }
        if (arg instanceof FloatBuffer) {
            FloatBuffer copy = ((FloatBuffer) arg).duplicate();
            copy.position(0);
            float[] values = new float[copy.limit()];
            copy.get(values);
            return Arrays.toString(values);
        }
        if (arg instanceof Buffer) {
            return "buffer[" + ((Buffer) arg).limit() + "]";
        }
        return String.valueOf(arg);
    }
}
