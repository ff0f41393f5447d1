/*
 * Checks that ServiceFactory returns an HIESServiceImpl for IHIESService, hands out the same
 * instance whether asked by interface class or by simple name, and throws KDBizException naming an
 * unknown service.
 */
package kd.hr.hies.servicehelper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hies.mservice.HIESServiceImpl;
import kd.hr.hies.mservice.api.IHIESService;

public class ServiceFactoryTest {

    @Test
    public void handsOutOneServiceAndRejectsUnknownNames() {
        IHIESService service = ServiceFactory.getService(IHIESService.class);
        assertTrue(service instanceof HIESServiceImpl);
        assertSame(service, ServiceFactory.getService("IHIESService"));
        try {
            ServiceFactory.getService("INoSuchService");
            // Reached only when no exception was thrown, which fails the test.
            throw new AssertionError("unknown service was handed out");
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("INoSuchService"));
        }
    }
}
