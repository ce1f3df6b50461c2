package brown.edu.cosmos;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.server.RMIClassLoader;
import java.util.Date;
import java.util.Vector;

public class ObjectPool {
	int id = 0;
	
	public Vector skeletons = new Vector();
	boolean isChanged = true;
	ObjectTable table;
	
	public ObjectPool(ObjectTable table) {
		this.table = table;
	}
	
	public synchronized Skeleton createObject(String codeBase, String className, Object[] parameters) throws Exception {
		Class c = RMIClassLoader.loadClass(codeBase,className);
		Constructor co = c.getConstructor(getClasses(parameters));
		Object o = co.newInstance(parameters);
		
		Skeleton skeleton = new Skeleton(id++, o, new Date(System.currentTimeMillis()), "203.0.113.1", 1232);
		skeletons.add(skeleton);
		isChanged = true;
		skeleton.referenceCount++;
		return skeleton;
	}
	
	public synchronized Skeleton lookUp(String className, int id) throws Exception {
		for (int i=0; i<skeletons.size(); i++) {
			Skeleton skeleton = (Skeleton)skeletons.elementAt(i);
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
			if (((Skeleton)skeletons.elementAt(i)).object.getClass().getName().indexOf(className) >= 0)
				k++;
		}
		
		if (k > 0) {
			int[] idObjects = new int[k];
			int counter = 0;
			for (int i=0; i<skeletons.size(); i++) {
				Skeleton skeleton = (Skeleton)skeletons.elementAt(i);
				if (skeleton.object.getClass().getName().indexOf(className) >= 0)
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
		if (parameters != null && parameters.length >0) {
			classes = new Class[parameters.length];
			for (int i=0;i<parameters.length; i++)
				classes[i] = parameters[i].getClass();
			return classes;
		} else
			return classes;
	}
	
	public Object invoke(Object o, String method, Object[] parameters) throws Exception {
		Method m = o.getClass().getMethod(method,getClasses(parameters));
		return m.invoke(o,parameters);
	}
}
