package kd.hr.hies.mservice;

import kd.hr.hies.mservice.api.IHIESService;

/**
 * @description 对外提供的接口
 */
public class HIESServiceImpl implements IHIESService {
    
}
