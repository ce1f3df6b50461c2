/*
 * Loads a class from a code base through RMIClassLoader and builds an object with the public
 * constructor that matches the runtime classes of the arguments. Each object is wrapped in a
 * Skeleton with the next sequential id and kept in the skeletons vector. Callers find objects by
 * id or by simple class name and call their public methods by name through invoke. Every change to
 * the vector sets isChanged. ObjectTable's updater thread holds this pool's lock while it calls
 * updateUI and then setUnchanged, so a change made in between cannot be lost.
 */
package brown.edu.cosmos;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.rmi.server.RMIClassLoader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ObjectPool {
	/**
	 * The next id to hand out. It only ever increases, so ids are not reused after a removal.
	 */
	int id = 0;
	
	public Vector skeletons = new Vector();
	/**
	 * This starts as true so the first updater pass refreshes the table.
	 */
	boolean isChanged = true;
	ObjectTable table;
	
	public ObjectPool(ObjectTable table) {
		this.table = table;
	}
	
	public synchronized Skeleton createObject(String codeBase, String className, Object[] parameters) throws Exception {
		Class c = RMIClassLoader.loadClass(codeBase,className);
		// A constructor's getName is the class's binary name, so passing c.getName() makes the
		// name check in find pass for every constructor.
		Constructor co = (Constructor) find(c.getConstructors(), c.getName(), getClasses(parameters));
		Object o = co.newInstance(parameters);
		
		Skeleton skeleton = new Skeleton(id++, o, new Date(System.currentTimeMillis()), "203.0.113.1", 1232);
		skeletons.add(skeleton);
		isChanged = true;
		// Creating the object counts as its first reference, and each lookUp by id adds one more.
		skeleton.referenceCount++;
		return skeleton;
	}
	
	public synchronized Skeleton lookUp(String className, int id) throws Exception {
		for (int i=0; i<skeletons.size(); i++) {
			Skeleton skeleton = (Skeleton)skeletons.elementAt(i);
			// Returns the first skeleton with this id and counts one more reference; returns null
			// if none matches.
			if (skeleton.id == id) {
				skeleton.referenceCount++;
				return skeleton;
			}		
		}
		
		return null;
	}
	
	public synchronized int[] lookUp(String className) throws Exception {
		int k=0;
		
		for (int i=0; i<skeletons.size(); i++) {
			// The leading dot means only whole name segments match. "Foo" matches "a.b.Foo" and a
			// top-level "Foo", but not "a.MyFoo" or the nested "a.Outer$Foo".
			if (("." + ((Skeleton)skeletons.elementAt(i)).object.getClass().getName()).endsWith("." + className))
				k++;
		}
		
		// The first pass counts the matches to size the array and the second fills it. When
		// nothing matches, the result is null rather than an empty array.
		if (k > 0) {
			int[] idObjects = new int[k];
			int counter = 0;
			for (int i=0; i<skeletons.size(); i++) {
				Skeleton skeleton = (Skeleton)skeletons.elementAt(i);
				if (("." + skeleton.object.getClass().getName()).endsWith("." + className))
					idObjects[counter++] = skeleton.id;  
			}
			
			return idObjects;
		} else 
			return null;
	}
	
	public synchronized void removeSkeleton(Skeleton skeleton) {
		skeletons.removeElement(skeleton);
		isChanged = true;
	}
	
	public synchronized void setUnchanged() {
		isChanged = false;
	}
	
	public synchronized void updateUI() {
		if (isChanged)
			table.updateUI();
	}
	
	static Class[] getClasses(Object[] parameters) {
		Class[] classes = null;
		// Null or empty parameters give null, which find treats as no arguments. A null element
		// throws NullPointerException when getClass is called on it.
		if (parameters != null && parameters.length >0) {
			classes = new Class[parameters.length];
			for (int i=0;i<parameters.length; i++)
				classes[i] = parameters[i].getClass();
			return classes;
		} else
			return classes;
	}
	
	/**
	 * the public constructor or method of this name whose parameters are these classes, as
	 * getConstructor and getMethod find it, or else one that takes a primitive where the class
	 * is its wrapper
	 */
	static Executable find(Executable[] candidates, String name, Class[] classes) throws NoSuchMethodException {
		List wanted = Arrays.asList(classes == null ? new Class[0] : classes);
		Executable found = null;
		for (Executable candidate : candidates) {
			if (!candidate.getName().equals(name))
				continue;
			// MethodType is used here only to compare parameter lists. wrap() boxes primitives, so
			// foo(int) called with an Integer fails the exact test but passes the wrapped one. An
			// exact match returns at once, while for wrapped matches the last one seen is kept.
			MethodType type = MethodType.methodType(void.class, candidate.getParameterTypes());
			if (type.parameterList().equals(wanted))
				return candidate;
			if (type.wrap().parameterList().equals(wanted))
				found = candidate;
		}
		if (found == null)
			throw new NoSuchMethodException(name + wanted);
		return found;
	}
	
	public Object invoke(Object o, String method, Object[] parameters) throws Exception {
		// getMethods covers only public methods, including inherited ones.
		Method m = (Method) find(o.getClass().getMethods(), method, getClasses(parameters));
		return m.invoke(o,parameters);
	}
}
