/*
 * Builds input-parameter objects by reflection from a class name set on the single shared factory
 * beforehand. No class loader can be set, so Class.forName resolves the name through the loader
 * that defined this factory class.
 */
package com.pelmerex.services;

import org.lorvenix.core.api.creational.factorymethod.IFactoryMethod;

public interface IServiceParametersInFactory extends IFactoryMethod<IServiceParametersIn>{
	public void setImplementationClassName(String p_strClassName);
	
	public class ServiceParametersInFactory implements IServiceParametersInFactory{
		private static ServiceParametersInFactory m_serviceFactory = new ServiceParametersInFactory();
		
		
		public static ServiceParametersInFactory getInstance(){
			return m_serviceFactory;
			}
		
		public IServiceParametersIn create(){
			// An unset or unknown name, a missing accessible no-argument constructor or a wrong
			// type is printed, and null is returned.
			IServiceParametersIn res = null;
			try{
	
					@SuppressWarnings("rawtypes")
					Class clazz = Class.forName(m_strClassName);
					res = (IServiceParametersIn) clazz.newInstance();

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
