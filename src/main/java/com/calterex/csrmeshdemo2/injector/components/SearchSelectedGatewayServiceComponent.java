package com.calterex.csrmeshdemo2.injector.components;

import com.calterex.csrmeshdemo2.services.SearchSelectedGatewayService;

import dagger.Component;

/**
 * No module is listed, so every dependency the service needs must be exposed by AppComponent.
 */
@Component(dependencies = AppComponent.class)
public interface SearchSelectedGatewayServiceComponent {
    /**
     * Injects dependencies into the SearchSelectedGatewayService
     * @param service service that receives the dependencies
     * @return the injected service
     */
    SearchSelectedGatewayService inject(SearchSelectedGatewayService service);
}
