package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for SetValue API for the Actuator model
 */
@ApiModel(description = "Request Object for SetValue API for the Actuator model")
public class ActuatorSetValueRequest extends CSRModelMessage {
    /**
     * unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed
     */
    public enum TypeEnum {
        /**
         * Keep the constants exactly as spelled. With Jackson's default enum handling the constant
         * name is the JSON string, so renaming one changes what is sent. The same list exists as
         * ActuatorTypes.TypesEnum and ActuatorValueAck.TypeEnum, which are separate types, so an
         * edit here must be repeated in both.
         */
        unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed,
    };
    /**
     * A null type is omitted from the JSON even though the getter marks it required. Nothing here
     * enforces it.
     */
    private TypeEnum type = null;

    /**
     * Starts as an empty list, not null, so an unset value is still serialized as "Value": [].
     * NON_NULL drops the key only after setValue(null).
     */
    private List<Integer> value = new ArrayList<Integer>();

    /**
     * Actuator type. The Type field is the actuator type value being set.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Type")
    @ApiModelProperty(required = true, value = "Actuator type. The Type field is the actuator type value being set.")
    public TypeEnum getType() {
        return type;
    }
    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Actuator value. The Value field is the value that the actuator type.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("Value")
    @ApiModelProperty(required = true, value = "Actuator value. The Value field is the value that the actuator type.")
    public List<Integer> getValue() {
        // Returns the live list, so adding to it changes this request.
        return value;
    }
    public void setValue(List<Integer> value) {
        // Stores the caller's list without copying, so later changes the caller makes show up
        // here.
        this.value = value;
    }


    /**
     * The value list prints through List.toString, for example [1, 2].
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class ActuatorSetValueRequest {\n");

        sb.append("  Type: ").append(type).append("\n");
        sb.append("  Value: ").append(value).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
