package com.pelmerex.services;

import org.lorvenix.core.api.creational.factorymethod.IFactoryMethod;

/**
 * Builds upload service objects by reflection from a class name given at run time. The nested
 * ServiceFactory is one shared instance: setImplementationClassName, and setClassLoader if wanted,
 * must be called before create. create loads and initializes the named class, through the loader
 * when set, and calls its public no-argument constructor.
 */
public interface IUploadServiceFactory extends IFactoryMethod<IService>{
	public void setImplementationClassName(String p_strClassName);
	public void setClassLoader(ClassLoader p_classLoader);
	
	public class ServiceFactory implements IUploadServiceFactory{
		private static ServiceFactory m_serviceFactory = new ServiceFactory();
		
		
		public static ServiceFactory getInstance(){
			return m_serviceFactory;
			}
		
		public IUploadService create(){
			// A null or unknown name, a missing accessible no-argument constructor, or a class
			// that isn't an IUploadService is printed and leaves null as the result.
			IUploadService res = null;
			try{
				if(m_classLoader!=null){
					res = (IUploadService) Class.forName(m_strClassName, true, m_classLoader).newInstance();
				} else{
					@SuppressWarnings("rawtypes")
					Class clazz = Class.forName(m_strClassName);
					res = (IUploadService) clazz.newInstance();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			return res;
		}
		
		private String m_strClassName = null;
		public void setImplementationClassName(String p_strClassName){
			m_strClassName = p_strClassName;
		}
		
		private ClassLoader m_classLoader = null;
		public void setClassLoader(ClassLoader p_classLoader){
			m_classLoader = p_classLoader;
		}
		
	}
	
}
