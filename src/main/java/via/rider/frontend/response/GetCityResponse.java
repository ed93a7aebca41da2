/*
 * Wraps the city information returned under city_info. Jackson fills it through the constructor,
 * and the getter returns it as stored, or null when the key is absent.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.location.CityInfo;
import via.rider.infra.frontend.response.BaseResponse;

public class GetCityResponse extends BaseResponse {

    private CityInfo mCityInfo;

    @JsonCreator
    public GetCityResponse(@JsonProperty("uuid") String uuid, @JsonProperty("city_info") CityInfo cityInfo) {
        super(uuid);
        this.mCityInfo = cityInfo;
    }

    @JsonProperty("city_info")
    public CityInfo getCityInfo()
    {
        return mCityInfo;
    }
}
