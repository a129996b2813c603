package com.pelmerex.services;

/**
 * A service that downloads, made by IDownloadServiceFactory.
 */
public interface IDownloadService extends IService {
}
