package kd.hr.hies.mservice.api;

/**
 * 对外提供的服务接口，由 HIESServiceImpl 实现，通过 ServiceFactory 获取。
 */
public interface IHIESService {
}
