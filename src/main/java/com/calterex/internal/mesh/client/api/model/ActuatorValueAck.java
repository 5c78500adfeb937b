package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Actuator ValueAck response object
 */
@ApiModel(description = "The actual Actuator ValueAck response object")
public class ActuatorValueAck extends CSRModelMessage {
    /**
     * unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed
     */
    public enum TypeEnum {
        /**
         * Same constants as ActuatorSetValueRequest.TypeEnum and ActuatorTypes.TypesEnum, but a
         * separate type, so all three must be edited together. The names are the JSON strings
         * under Jackson's default enum handling.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed,
    };
    /**
     * Described as a 16-bit type value on the wire. Here it is held as the enum constant, and null
     * omits it from the JSON.
     */
    private TypeEnum type = null;

    /**
     * Nothing here ties the length of this list to Type or checks the range of its elements. It
     * starts empty, so an unset value serializes as [].
     */
    private List<Integer> value = new ArrayList<Integer>();

    /**
     * Identifies the acknowledging device. Null leaves "DeviceID" out of the JSON.
     */
    private Integer deviceId = null;

    /**
     * Actuator type. The Type field is a 16-bit value that determines the actuator type.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Type")
    @ApiModelProperty(required = false, value = "Actuator type. The Type field is a 16-bit value that determines the actuator type.")
    public TypeEnum getType() {
        return type;
    }
    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Actuator value associated to the provided type.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Value")
    @ApiModelProperty(required = false, value = "Actuator value associated to the provided type.")
    public List<Integer> getValue() {
        // Returns the live list, so changes by the caller change this object.
        return value;
    }
    public void setValue(List<Integer> value) {
        // Keeps the caller's reference as given. Null drops "Value" from the JSON, while an empty
        // list is written as [].
        this.value = value;
    }

    /**
     * Id of the responding device
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }


    /**
     * Unset fields print as "null", and Value prints through List.toString.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ActuatorValueAck {\n");

        sb.append("  Type: ").append(type).append("\n");
        sb.append("  Value: ").append(value).append("\n");
        sb.append("  DeviceID: ").append(deviceId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
