// Stand-in for the host program's API: stores a map column (attributes, checksums) as JSON text.
package org.sonatype.nexus.datastore.mybatis;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class JsonMapTypeHandler
    extends BaseTypeHandler<Map<String, Object>>
{
  private static final JsonMapper MAPPER = JsonMapper.builder()
      .addModule(new JavaTimeModule())
      .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
      .build();

  private static final TypeReference<LinkedHashMap<String, Object>> MAP = new TypeReference<>() { };

  @Override
  public void setNonNullParameter(
      final PreparedStatement ps,
      final int i,
      final Map<String, Object> parameter,
      final JdbcType jdbcType) throws SQLException
  {
    try {
      ps.setString(i, MAPPER.writeValueAsString(parameter));
    }
    catch (JsonProcessingException e) {
      throw new SQLException(e);
    }
  }

  @Override
  public Map<String, Object> getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
    return parse(rs.getString(columnName));
  }

  @Override
  public Map<String, Object> getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
    return parse(rs.getString(columnIndex));
  }

  @Override
  public Map<String, Object> getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
    return parse(cs.getString(columnIndex));
  }

  private static Map<String, Object> parse(@Nullable final String json) throws SQLException {
    if (json == null) {
      return new LinkedHashMap<>();
    }
    try {
      return MAPPER.readValue(json, MAP);
    }
    catch (JsonProcessingException e) {
      throw new SQLException(e);
    }
  }
}
