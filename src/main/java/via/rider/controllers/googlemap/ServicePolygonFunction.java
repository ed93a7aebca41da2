/*
 * Rx mapping step that has the controller fill in a service polygon's map coordinates and passes
 * the same polygon on.
 */
package via.rider.controllers.googlemap;

import io.reactivex.functions.Function;

import via.rider.frontend.entity.location.ServicePolygon;

public final class ServicePolygonFunction implements Function {
    public final ServicePolygonController controller;

    public ServicePolygonFunction(ServicePolygonController servicePolygonController) {
        this.controller = servicePolygonController;
    }

    @Override
    public final Object apply(Object obj) {
        ServicePolygonController servicePolygonController = this.controller;
        // The input must be a ServicePolygon; anything else throws ClassCastException.
        ServicePolygon servicePolygon = (ServicePolygon) obj;
        servicePolygonController.attachGoogleLatLngsSafely(servicePolygon);
        return servicePolygon;
    }
}
