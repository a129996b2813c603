package com.pelmerex.services;

import org.lorvenix.core.api.creational.factorymethod.IFactoryMethod;

/**
 * Builds output-parameter objects by reflection from a class name set on the single shared factory
 * beforehand. No class loader can be set, so Class.forName resolves the name through the loader
 * that defined this factory class.
 */
public interface IServiceParametersOutFactory extends IFactoryMethod<IServiceParametersOut>{
	public void setImplementationClassName(String p_strClassName);
	
	public class ServiceParametersOutFactory implements IServiceParametersOutFactory{
		private static ServiceParametersOutFactory m_serviceFactory = new ServiceParametersOutFactory();
		
		
		public static ServiceParametersOutFactory getInstance(){
			return m_serviceFactory;
			}
		
		public IServiceParametersOut create(){
			// An unset or unknown name, a missing accessible no-argument constructor or a wrong
			// type is printed, and null is returned.
			IServiceParametersOut res = null;
			try{
	
					@SuppressWarnings("rawtypes")
					Class clazz = Class.forName(m_strClassName);
					res = (IServiceParametersOut) clazz.newInstance();

			} catch(Exception e){
				e.printStackTrace();
			}
			
			return res;
		}
		
		private String m_strClassName = null;
		public void setImplementationClassName(String p_strClassName){
			m_strClassName = p_strClassName;
		}
		
	}
}
