package com.pelmerex.services;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;

import java.io.File;

public interface IUploadService extends IService{
	/**
	 * 
	 * @param p_auth The authentication object
	 * @param p_parametersIn The parameters of the GeoQ Server
	 * @param p_file The file to Upload
	 * @param p_myCallback A callback in order to notify the connection request is finished
	 */
	public void execute(GeoQAuthenticate p_auth,
						IServiceParametersIn p_parametersIn,
						File p_file,
						ICallbackListener p_myCallback);
	
}
