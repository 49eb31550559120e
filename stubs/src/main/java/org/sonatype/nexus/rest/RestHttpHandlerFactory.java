// Stand-in for the host program's API: the Jersey front for /service/rest, serving every Spring bean annotated with @Path.
package org.sonatype.nexus.rest;

import javax.validation.ConstraintViolationException;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.ExceptionMapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpHandler;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * The handler takes the path of the HttpContext it is mounted on as base: mounted on "/service/rest", a resource
 * with {@code @Path("/v1/repositories/conan/proxy")} answers "/service/rest/v1/repositories/conan/proxy". JSON is
 * read and written with the context's {@link JsonMapper} bean. A {@link WebApplicationException} answers with its
 * own response; {@link ValidationErrorsException}, {@link ConstraintViolationException} and
 * {@link IllegalArgumentException} with 400, any other exception with 500; both with the message as text.
 */
public final class RestHttpHandlerFactory
{
  private static final Logger log = LoggerFactory.getLogger(RestHttpHandlerFactory.class);

  private RestHttpHandlerFactory() {
  }

  public static HttpHandler create(final ApplicationContext context) {
    ResourceConfig config = new ResourceConfig();
    context.getBeansWithAnnotation(Path.class).values().forEach(resource -> {
      log.debug("REST resource {}", resource.getClass().getName());
      config.registerInstances(resource);
    });
    config.property(ServerProperties.WADL_FEATURE_DISABLE, true);
    config.register(JacksonFeature.class);
    config.register(new MapperResolver(context.getBean(JsonMapper.class)));
    config.register(new FailureMapper());
    return ContainerFactory.createContainer(JdkHttpHandlerContainer.class, config);
  }

  private static class MapperResolver
      implements ContextResolver<ObjectMapper>
  {
    private final ObjectMapper mapper;

    MapperResolver(final ObjectMapper mapper) {
      this.mapper = mapper;
    }

    @Override
    public ObjectMapper getContext(final Class<?> type) {
      return mapper;
    }
  }

  private static class FailureMapper
      implements ExceptionMapper<Exception>
  {
    @Override
    public Response toResponse(final Exception exception) {
      if (exception instanceof WebApplicationException) {
        return ((WebApplicationException) exception).getResponse();
      }
      Status status = exception instanceof ValidationErrorsException
          || exception instanceof ConstraintViolationException
          || exception instanceof IllegalArgumentException ? Status.BAD_REQUEST : Status.INTERNAL_SERVER_ERROR;
      if (status == Status.BAD_REQUEST) {
        log.debug("REST request refused: {}", exception.getMessage());
      }
      else {
        log.warn("REST request failed", exception);
      }
      String message = exception.getMessage() == null ? exception.getClass().getName() : exception.getMessage();
      return Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build();
    }
  }
}
