// Stand-in for the host program's API: serves the UI state (GET /service/rest/internal/ui/state), merged from every StateContributor.
package org.sonatype.nexus.rapture;

import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

@Component
@Path("/internal/ui/state")
public class StateResource
{
  private final ObjectProvider<StateContributor> contributors;

  public StateResource(final ObjectProvider<StateContributor> contributors) {
    this.contributors = contributors;
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, Object> getState() {
    Map<String, Object> state = new TreeMap<>();
    contributors.orderedStream().map(StateContributor::getState).filter(s -> s != null).forEach(state::putAll);
    return state;
  }
}
