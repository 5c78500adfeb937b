/*
 * Request body naming one required sensor type to read and an optional second one; Jackson writes
 * each as its enum constant's name under Type or Type2. The two fields use two separate enum types
 * with the same constants, so a caller holding a TypeEnum has to convert it by name to fill type2.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
* Request Object for ReadValue API for the Sensor model
**/
@ApiModel(description = "Request Object for ReadValue API for the Sensor model")
public class SensorReadValueRequest extends CSRModelMessage {
    /**
     * Null until set; a request with no type omits the Type key entirely, because the NON_NULL
     * rule applies and the Swagger required flag only documents the field.
     */
    private TypeEnum type = null;
    /**
     * Optional second type; leaving it null drops Type2 from the JSON, so the request then names
     * only one sensor type.
     */
    private Type2Enum type2 = null;

    /**
    * Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read.
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("Type")@ApiModelProperty(required = true,value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the sensor type being read.")
    public TypeEnum getType() {
        return type;
    }

    /**
     * Stores the value as given; null is accepted and simply hides Type from the output.
     */
    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
    * Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional.
    **/
    @JsonInclude(value = Include.NON_NULL)
    @JsonProperty("Type2")@ApiModelProperty(required = false,value = "Sensor type. The Type field is a 16-bit unsigned integer that determines the second sensor type being read. This field is optional.")
    public Type2Enum getType2() {
        return type2;
    }

    /**
     * Accepts only Type2Enum, not TypeEnum, even for the same sensor; e.g.
     * Type2Enum.valueOf(TypeEnum.smoke.name()) gives Type2Enum.smoke.
     */
    public void setType2(Type2Enum type2) {
        this.type2 = type2;
    }


    /**
     * Shows both fields and prints null for an unset second type, e.g. Type: smoke and Type2:
     * null.
     */
    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class SensorReadValueRequest {\n");
        
        sb.append("  Type: ").append(type).append("\n");
        sb.append("  Type2: ").append(type2).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Constants mirror TypeEnum one for one in the same order; adding or renaming a sensor means
     * changing both enums, or name-based conversion between them throws IllegalArgumentException
     * from valueOf.
     */
    public enum Type2Enum { unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed, };
    /**
     * The JSON text of Type is the constant name, e.g. desired_fan_speed; under Jackson's default
     * settings an unrecognised name in incoming JSON fails the read instead of leaving type null.
     */
    public enum TypeEnum { unknown, internal_air_temperature, external_air_temperature, desired_air_temperature, internal_humidity, external_humidity, external_dewpoint, internal_door, external_door, internal_window, external_window, solar_energy, number_of_activations, fridge_temperature, desired_fridge_temperature, freezer_temperature, desired_freezer_temperature, oven_temperature, desired_oven_temperature, seat_occupied, washing_machine_state, dish_washer_state, clothes_dryer_state, toaster_state, carbon_dioxide, carbon_monoxide, smoke, water_level, hot_water_temperature, cold_water_temperature, desired_water_temperature, cooker_hob_back_left_state, desired_cooker_hob_back_left_state, cooker_hob_front_left_state, desired_cooker_hob_front_left_state, cooker_hob_back_middle_state, desired_cooker_hob_back_middle_state, cooker_hob_front_middle_state, desired_cooker_hob_front_middle_state, cooker_hob_back_right_state, desired_cooker_hob_back_right_state, cooker_hob_front_right_state, desired_cooker_hob_front_right_state, desired_wakeup_alarm_time, desired_second_wakeup_alarm_time, passive_infrared_state, water_flowing, desired_water_flow, audio_level, desired_audio_level, fan_speed, desired_fan_speed, wind_speed, wind_speed_gust, wind_direction, wind_direction_gust, rain_fall_last_hour, rain_fall_today, barometric_pressure, soil_temperature, soil_moisure, window_cover_position, desired_window_cover_position, generic_1_byte, generic_2_byte, generic_1_byte_typed, generic_2_byte_typed, generic_3_byte_typed, };
}
