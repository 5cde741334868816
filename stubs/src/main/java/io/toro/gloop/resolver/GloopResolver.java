/* Replacement of the Gloop runtime's GloopResolver (finds models, services and their locations by dotted name), written from the plug-in's calls. */
package io.toro.gloop.resolver;

import io.toro.gloop.api.Api;
import io.toro.gloop.exception.GloopApiNotFoundException;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.exception.GloopModelNotFoundException;
import io.toro.gloop.exception.GloopServiceNotFoundException;
import io.toro.gloop.flatfile.FlatFileDescriptor;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.AbstractGloopService;

import java.net.URL;

public interface GloopResolver {

	GloopModel resolveModel(String name) throws GloopModelNotFoundException, GloopException;

	URL resolveModelLocation(String name) throws GloopModelNotFoundException, GloopException;

	AbstractGloopService resolveService(String name) throws GloopServiceNotFoundException, GloopException;

	URL resolveServiceLocation(String name) throws GloopServiceNotFoundException, GloopException;

	FlatFileDescriptor resolveFlatFileDescriptor(String name) throws GloopModelNotFoundException, GloopException;

	Api resolveApi(String name) throws GloopApiNotFoundException, GloopException;
}
