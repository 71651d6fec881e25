/*
 * Stand-in for the module's own URL habits, a MicroEmulator extension (--impl) that hands on to
 * MicroEmulator's own connections:
 * - socket:// and datagram:// drop the module's ";..." options (";timeout=30");
 * - file:///A:/ is the same flash drive as file:///a:/;
 * - FileConnection.openOutputStream(offset) with the offset at or past the end writes at the end.
 * Register it after org.microemu.cldc.file.FileSystem, whose file: connections it wraps.
 */
package org.microemu.cldc.module;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class ModuleConnections extends ConnectorAdapter implements ImplementationInitialization {
	private ConnectorDelegate files;
	private ConnectorDelegate others;

	public void registerImplementation(Map parameters) {
		files = ImplFactory.getCGFImplementation("file:");
		others = ImplFactory.getCGFImplementation("socket:");
		ImplFactory.registerGCF("file", this);
		ImplFactory.registerGCF("socket", this);
		ImplFactory.registerGCF("datagram", this);
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (!name.startsWith("file:")) {
			int options = name.indexOf(';');
			return others.open(options < 0 ? name : name.substring(0, options), mode, timeouts);
		}
		if (name.startsWith("file:///A:")) {
			name = "file:///a:" + name.substring("file:///A:".length());
		}
		final FileConnection file = (FileConnection) files.open(name, mode, timeouts);
		return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
				new Class[] { FileConnection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("openOutputStream") && args != null
								&& ((Long) args[0]).longValue() > file.fileSize()) {
							args[0] = Long.valueOf(file.fileSize());
						}
						try {
							return method.invoke(file, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}
