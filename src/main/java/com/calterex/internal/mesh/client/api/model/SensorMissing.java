/*
 * Holds one device's report of missing sensor types: a list of type constants and the responding
 * device's id, written by Jackson as Types and DeviceID. Instances serve as the elements of the
 * missing list in SensorMissingResponse, and under Jackson's default settings each type travels as
 * its constant name rather than as a number.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* The actual Sensor Missing response object
**/
@ApiModel(description = "The actual Sensor Missing response object")
public class SensorMissing extends CSRModelMessage {
    /**
     * Defaults to an empty list, written as Types: []; the setter stores any list it is given, so
     * keeping to the one to four entries the description names is up to the caller.
     */
    private List<TypesEnum> types = new ArrayList<TypesEnum>();
    /**
     * Null until set, and left out of the JSON while null.
     */
    private Integer deviceId = null;

    /**
    * A Types field is an array of one, two, three or four sensor types, with each value being a 16-bit unsigned integer that determines one of the sensor type that is missing.
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("Types")@ApiModelProperty(required = false,value = "A Types field is an array of one, two, three or four sensor types, with each value being a 16-bit unsigned integer that determines one of the sensor type that is missing.")
    public List<TypesEnum> getTypes() {
        return types;
    }

    public void setTypes(List<TypesEnum> types) {
        this.types = types;
    }

    /**
    * Id of the responding device
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("DeviceID")@ApiModelProperty(required = false,value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Prints the list through its toString, e.g. Types: [smoke, water_level], and an unset device
     * id as null.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SensorMissing {\n");
        
        sb.append("  Types: ").append(types).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Each constant's name is its JSON text, e.g. internal_air_temperature, so renaming a constant
     * changes what is sent and accepted. The same names appear in the sensor enums of
     * SensorReadValueRequest, but those are separate types, so a value crosses over only by name
     * lookup, such as TypeEnum.valueOf(t.name()).
     */
    public enum TypesEnum { unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed, };
}
