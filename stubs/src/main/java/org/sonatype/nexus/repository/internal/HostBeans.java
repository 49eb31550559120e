// Stand-in for the host program's API: the repository types, the JSON mapper and the default group handler.
package org.sonatype.nexus.repository.internal;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.group.GroupHandler;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HostBeans
{
  @Bean
  @Qualifier("hosted")
  public Type hostedType() {
    return new Type("hosted");
  }

  @Bean
  @Qualifier("proxy")
  public Type proxyType() {
    return new Type("proxy");
  }

  @Bean
  @Qualifier("group")
  public Type groupType() {
    return new Type("group");
  }

  /**
   * The one JSON mapper; it also serves injections of ObjectMapper.
   */
  @Bean
  public JsonMapper jsonMapper() {
    return JsonMapper.builder()
        .addModule(new JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .build();
  }

  /**
   * Declared here, not on the class, so that subclasses of GroupHandler do not inherit the qualifier.
   */
  @Bean
  @Qualifier("default")
  public GroupHandler defaultGroupHandler() {
    return new GroupHandler();
  }
}
